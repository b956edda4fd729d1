/*
 * Callback that delivers a single ADAUser, or the Exception on failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAUser;

public interface ADAUserListener {
    void onSuccess(ADAUser user);
    void onException(Exception e);
}
