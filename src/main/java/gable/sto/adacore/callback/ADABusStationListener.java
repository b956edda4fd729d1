/*
 * Callback that delivers a list of ADABusStation objects to onSuccess, or the Exception on
 * failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADABusStation;

import java.util.List;

public interface ADABusStationListener {
    void onSuccess(List<ADABusStation> stations);
    void onException(Exception e);
}
