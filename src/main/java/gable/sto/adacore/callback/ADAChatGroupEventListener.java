/*
 * Callback for ADAChatGroupEvent lists with two separate list methods, onSuccess and onCache, plus
 * onException for failures.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAChatGroupEvent;

import java.util.List;

public interface ADAChatGroupEventListener {
    void onSuccess(List<ADAChatGroupEvent> events);
    void onCache(List<ADAChatGroupEvent> events);
    void onException(Exception e);
}
