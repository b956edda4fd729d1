/*
 * Gson-mapped record of one answer: the user id and group, the question and chosen choice ids, the
 * answer date as text and the answer's own id.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADAQuizAnswers implements Serializable {
    public @SerializedName("user_id") String userID;
    public @SerializedName("user_group") String userGroup;
    public @SerializedName("questions_id") int questionsID;
    public @SerializedName("questions_choice_id") int choiceID;
    public @SerializedName("answer_date") String answerDate;
    public @SerializedName("questions_answer_id") int questionsAnswerID;
}
