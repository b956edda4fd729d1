/*
 * Callback for ADANewsfeed lists with two list methods, onSuccess and onCache, plus onException
 * for failures.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADANewsfeed;

import java.util.List;

public interface ADANewsfeedListener {
    void onSuccess(List<ADANewsfeed> newsfeeds);
    void onCache(List<ADANewsfeed> newsfeeds);
    void onException(Exception e);
}
