/*
 * Callback that delivers an ADAVersion list to onSuccess, with failures going to onError rather
 * than onException.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAVersion;

import java.util.List;

public interface ADAVersionListener {

    void onSuccess(List<ADAVersion> versions);
    void onError(Exception e);

}
