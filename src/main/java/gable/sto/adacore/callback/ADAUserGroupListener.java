/*
 * Callback that hands a String groupID to onSuccess, or the Exception on failure.
 */
package gable.sto.adacore.callback;

public interface ADAUserGroupListener {
    void onSuccess(String groupID);
    void onException(Exception e);
}
