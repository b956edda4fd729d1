/*
 * Callback that hands a translation String to onSuccess, or the Exception on failure.
 */
package gable.sto.adacore.callback;

public interface ADATranslateListener {
    void onSuccess(String translation);
    void onException(Exception e);
}
