/*
 * Callback that delivers a single ADABusVehicle, or the Exception on failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADABusVehicle;

public interface ADABusVehicleListener {
    void onSuccess(ADABusVehicle vehicle);
    void onException(Exception e);
}
