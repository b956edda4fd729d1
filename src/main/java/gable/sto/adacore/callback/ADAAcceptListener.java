/*
 * Callback that hands one ADAAcceptConsent to onSuccess, or the Exception to onException.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAAcceptConsent;

public interface ADAAcceptListener {
    void onSuccess(ADAAcceptConsent accept);
    void onException(Exception e);
}
