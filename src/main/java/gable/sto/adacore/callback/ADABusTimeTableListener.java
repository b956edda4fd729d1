/*
 * Callback that delivers a list of ADABusTimeTable entries to onSuccess, or the Exception on
 * failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADABusTimeTable;

import java.util.List;

public interface ADABusTimeTableListener {
    void onSuccess(List<ADABusTimeTable> timeTable);
    void onException(Exception e);
}
