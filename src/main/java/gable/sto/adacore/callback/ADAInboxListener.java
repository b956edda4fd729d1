/*
 * Callback that delivers a list of ADAInbox objects, or the Exception on failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAInbox;

import java.util.List;

public interface ADAInboxListener {
    void onSuccess(List<ADAInbox> inboxes);
    void onException(Exception e);
}
