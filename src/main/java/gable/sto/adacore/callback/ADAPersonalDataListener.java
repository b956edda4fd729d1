/*
 * Callback that delivers a single ADAContactUser, or the Exception on failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAContactUser;

public interface ADAPersonalDataListener {
    void onSuccess(ADAContactUser contact);
    void onException(Exception e);
}
