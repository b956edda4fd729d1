/*
 * Callback that delivers a list of ADAChatGroup values to onSuccess, or the Exception on failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAChatGroup;

import java.util.List;

public interface ADAFindChatGroupByIDListener {
    void onSuccess(List<ADAChatGroup> values);
    void onException(Exception e);
}
