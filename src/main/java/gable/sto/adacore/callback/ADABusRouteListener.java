/*
 * Callback that delivers a list of ADABusRoute objects, or the Exception on failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADABusRoute;

import java.util.List;

public interface ADABusRouteListener {
    void onSuccess(List<ADABusRoute> route);
    void onException(Exception e);
}
