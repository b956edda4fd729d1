/*
 * Callback that delivers a list of ADAReserve values, or the Exception on failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAReserve;

import java.util.List;

public interface ADARoomReserveListener {
    void onSuccess(List<ADAReserve> values);
    void onException(Exception e);
}
