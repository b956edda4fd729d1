/*
 * Gson model of one reservation: who booked it, the room, begin and end times kept as the raw
 * strings the JSON holds, and title and detail text.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADAReserve implements Serializable {
    @SerializedName("reserveBy")
    public ADAContactUser reserveBy;
    /**
     * The JSON key "room" is read into the field meetingRoom.
     */
    @SerializedName("room")
    public ADAMeetingRoom meetingRoom;
    @SerializedName("beginTime")
    public String beginTime;
    @SerializedName("endTime")
    public String endTime;
    @SerializedName("usedTitle")
    public String usedTitle;
    @SerializedName("usedDetail")
    public String usedDetail;

    public String timeTableDataString;
}
