/*
 * Callback with a no-argument onSuccess, plus onException taking the Exception on failure.
 */
package gable.sto.adacore.callback;

public interface ADAReconnectionListener {
    void onSuccess();
    void onException(Exception e);
}
