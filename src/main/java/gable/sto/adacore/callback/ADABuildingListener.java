/*
 * Callback that delivers a list of ADABuilding objects, or the Exception on failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADABuilding;

import java.util.List;

public interface ADABuildingListener {
    void onSuccess(List<ADABuilding> buildings);
    void onException(Exception e);
}
