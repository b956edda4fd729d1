/*
 * No-payload callback with the same two methods and signatures as ADACallback: onSuccess and
 * onException.
 */
package gable.sto.adacore.callback;

public interface SuccessListener {
    void onSuccess();
    void onException(Exception e);
}
