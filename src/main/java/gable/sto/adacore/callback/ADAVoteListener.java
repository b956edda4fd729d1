/*
 * Callback that delivers a list of ADAVote objects, or the Exception on failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAVote;

import java.util.List;

public interface ADAVoteListener {
    void onSuccess(List<ADAVote> votes);
    void onException(Exception e);
}
