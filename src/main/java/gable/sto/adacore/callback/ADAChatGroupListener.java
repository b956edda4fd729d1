/*
 * Callback for ADAChatGroup lists with two separate list methods, onSuccess and onCache, plus
 * onException for failures.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAChatGroup;

import java.util.List;

public interface ADAChatGroupListener {
    void onSuccess(List<ADAChatGroup> chatGroups);
    void onCache(List<ADAChatGroup> chatGroups);
    void onException(Exception e);
}
