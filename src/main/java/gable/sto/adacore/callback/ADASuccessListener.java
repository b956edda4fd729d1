/*
 * Two no-argument methods, onSuccess and onFail, so a failure carries no Exception.
 */
package gable.sto.adacore.callback;

public interface ADASuccessListener {
    void onSuccess();
    void onFail();
}
