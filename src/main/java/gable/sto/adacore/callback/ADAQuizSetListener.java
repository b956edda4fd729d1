/*
 * The onSuccess method takes two ADAQuizSet lists, quizSet and quizSetNotAttendUser, while
 * failures go to onException.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAQuizSet;

import java.util.List;

public interface ADAQuizSetListener {
    void onSuccess(List<ADAQuizSet> quizSet, List<ADAQuizSet> quizSetNotAttendUser);
    void onException(Exception e);
}
