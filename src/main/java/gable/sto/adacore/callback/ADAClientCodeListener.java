/*
 * Callback that delivers a list of ADAClientCode objects, or the Exception on failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAClientCode;

import java.util.List;

public interface ADAClientCodeListener {
    void onSuccess(List<ADAClientCode> codes);
    void onException(Exception e);
}
