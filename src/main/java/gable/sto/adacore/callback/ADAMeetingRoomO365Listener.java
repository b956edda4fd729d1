/*
 * Callback that delivers a list of ADAMeetingRoomO365 objects to onSuccess, or the Exception on
 * failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAMeetingRoomO365;

import java.util.List;

public interface ADAMeetingRoomO365Listener {
    void onSuccess(List<ADAMeetingRoomO365> rooms);
    void onException(Exception e);
}
