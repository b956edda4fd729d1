/*
 * Callback for ADANewsfeedCategory lists with two separate list methods, onSuccess and onCache,
 * plus onException to receive any failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADANewsfeedCategory;

import java.util.List;

public interface ADANewsfeedCategoryListener {
    void onSuccess(List<ADANewsfeedCategory> categories);
    void onCache(List<ADANewsfeedCategory> categories);
    void onException(Exception e);
}
