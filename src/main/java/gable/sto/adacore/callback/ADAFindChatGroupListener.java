/*
 * Callback that delivers a single ADAChatGroup, or the Exception on failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAChatGroup;

public interface ADAFindChatGroupListener {
    void onSuccess(ADAChatGroup chatGroup);
    void onException(Exception e);
}
