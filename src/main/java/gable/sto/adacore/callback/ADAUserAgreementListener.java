/*
 * Callback that delivers a single ADAUserAgreement, or the Exception on failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAUserAgreement;

public interface ADAUserAgreementListener {
    void onSuccess(ADAUserAgreement userAgreement);
    void onException(Exception e);
}
