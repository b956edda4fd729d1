/*
 * Callback that delivers a list of ADAContactUser objects to onSuccess, or the Exception on
 * failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAContactUser;

import java.util.List;

public interface ADASearchContactListener {
    void onSuccess(List<ADAContactUser> contacts);
    void onException(Exception e);
}
