/*
 * Callback for ADAGroupFeature lists with two separate list methods, onSuccess and onCache, plus
 * onException for failures.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAGroupFeature;

import java.util.List;

public interface ADAGroupFeatureListener {
    void onSuccess(List<ADAGroupFeature> features);
    void onCache(List<ADAGroupFeature> features);
    void onException(Exception e);
}
