/*
 * Callback that delivers a list of ADAImagePreview objects to onSuccess, or the Exception on
 * failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAImagePreview;

import java.util.List;

public interface ADAImagePreviewListener {
    void onSuccess(List<ADAImagePreview> previews);
    void onException(Exception e);
}
