/*
 * Callback that delivers a list of ADAChatMessage objects to onSuccess, or the Exception on
 * failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAChatMessage;

import java.util.List;

public interface ADAChatMessageListener {
    void onSuccess(List<ADAChatMessage> messages);
    void onException(Exception e);
}
