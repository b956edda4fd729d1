/*
 * Callback that hands a JSONObject to onSuccess, or the Exception on failure.
 */
package gable.sto.adacore.callback;

import org.json.JSONObject;

public interface ADAUploadFileListener {
    void onSuccess(JSONObject jsonObject);
    void onException(Exception e);
}
