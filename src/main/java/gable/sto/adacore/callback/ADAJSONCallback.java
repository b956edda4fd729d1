/*
 * Callback that hands an org.json JSONObject to onSuccess, or the Exception to onException.
 */
package gable.sto.adacore.callback;

import org.json.JSONObject;

public interface ADAJSONCallback {
    void onSuccess(JSONObject json);
    void onException(Exception e);
}
