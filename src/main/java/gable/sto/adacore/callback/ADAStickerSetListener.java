/*
 * Callback that delivers a list of ADAStickerSet objects to onSuccess, or the Exception on
 * failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAStickerSet;

import java.util.List;

public interface ADAStickerSetListener {
    void onSuccess(List<ADAStickerSet> stickerSets);
    void onException(Exception e);
}
