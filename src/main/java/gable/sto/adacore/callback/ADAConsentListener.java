/*
 * Callback that delivers a single ADAConsent, or the Exception on failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAConsent;

public interface ADAConsentListener {
    void onSuccess(ADAConsent consent);
    void onException(Exception e);
}
