/*
 * Callback whose onSuccess takes two ADAMeetingRoom lists, rooms and roomShowHides, or the
 * Exception on failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAMeetingRoom;

import java.util.List;

public interface ADAMeetingRoomListener {
    void onSuccess(List<ADAMeetingRoom> rooms, List<ADAMeetingRoom> roomShowHides);
    void onException(Exception e);
}
