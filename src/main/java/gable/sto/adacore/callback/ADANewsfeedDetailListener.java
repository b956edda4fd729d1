/*
 * Callback for ADANewsfeedDetail lists with two separate list methods, onSuccess and onCache, plus
 * onException for failures.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADANewsfeedDetail;

import java.util.List;

public interface ADANewsfeedDetailListener {
    void onSuccess(List<ADANewsfeedDetail> details);
    void onCache(List<ADANewsfeedDetail> details);
    void onException(Exception e);
}
