/*
 * Quiz and vote states with one-letter codes; toString returns the code, and equalsName compares a
 * code string case-sensitively.
 */
package gable.sto.adacore.utils;

public enum QuizVoteState {
    ACTIVE("A"),
    SUBMIT("S"),
    NO_ANSWER ("N"),
    EXPIRE("E");

    private final String state;
    private QuizVoteState(String s){
        state = s;
    }

    @Override
    public String toString() {
        return state;
    }

    public boolean equalsName(String otherName){
        return state.equals(otherName);
    }
}
