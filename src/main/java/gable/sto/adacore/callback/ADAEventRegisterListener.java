/*
 * Callback that delivers a list of ADAEventRegister objects to onSuccess, or the Exception on
 * failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAEventRegister;

import java.util.List;

public interface ADAEventRegisterListener {
    void onSuccess(List<ADAEventRegister> registers);
    void onException(Exception e);
}
