/*
 * Callback that delivers a single ADAVersionUpdate, or the Exception on failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAVersionUpdate;

public interface ADAVersionUpdateListener {
    void onSuccess(ADAVersionUpdate update);
    void onException(Exception e);
}
