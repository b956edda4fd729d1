/*
 * Callback that reports a Boolean result to onSuccess, or the Exception to onException.
 */
package gable.sto.adacore.callback;

public interface ADAAdsViewedListener {
    void onSuccess(Boolean success);
    void onException(Exception e);
}
