/*
 * Callback for ADAFeature lists with two list methods, onSuccess and onCache, plus onException for
 * failures.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAFeature;

import java.util.List;

public interface ADAFeatureListener {
    void onSuccess(List<ADAFeature> features);
    void onCache(List<ADAFeature> features);
    void onException(Exception e);
}
