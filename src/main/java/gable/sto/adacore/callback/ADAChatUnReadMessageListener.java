/*
 * Callback that reports an Integer count to onSuccess, or the Exception on failure.
 */
package gable.sto.adacore.callback;

public interface ADAChatUnReadMessageListener {
    void onSuccess(Integer count);
    void onException(Exception e);
}
