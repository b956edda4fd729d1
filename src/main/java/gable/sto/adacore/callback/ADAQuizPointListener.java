/*
 * The answered method takes a Boolean correctness flag, an int amount and an ADAContactUser list,
 * while onError takes the Exception.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAContactUser;

import java.util.List;

public interface ADAQuizPointListener {
    void answered(Boolean isAnsweredCorrect, int amount,List<ADAContactUser> contactUsers);
    void onError(Exception e);
}
