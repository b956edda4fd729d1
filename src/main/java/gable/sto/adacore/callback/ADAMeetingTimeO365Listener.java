/*
 * Callback that delivers a list of ADAMeetingTimeO365 entries to onSuccess, or the Exception on
 * failure.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAMeetingTimeO365;

import java.util.List;

public interface ADAMeetingTimeO365Listener {
    void onSuccess(List<ADAMeetingTimeO365> meetingTimes);
    void onException(Exception e);
}
