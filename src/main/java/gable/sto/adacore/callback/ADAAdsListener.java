/*
 * Callback for ADAAds lists with two list entry points, onSuccess and onCache, plus onException.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAAds;

import java.util.List;

public interface ADAAdsListener {
    void onSuccess(List<ADAAds> ads);
    void onCache(List<ADAAds> ads);
    void onException(Exception e);
}
