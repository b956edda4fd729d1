/*
 * Meeting room or booking record whose times arrive in one of two field pairs, start/end or
 * date_start/date_end. getStartDate and getEndDate prefer the date_ fields and parse either with
 * the pattern yyyy-MM-dd HH:mm. getRoomImage builds a room file URL from the stored image id each
 * time it is called.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import gable.sto.adacore.utils.PathUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ADAMeetingRoomO365 implements Serializable {

    public int id;

    public String email;

    public String name;

    public int seats;

    public int floor;

    public int floorName;

    public String assetCode;

    public String numberOfSeat;

    public String detail;

    public @SerializedName("room_id")
    int roomID;

    public String subject;

    public String start;

    public String end;

    public @SerializedName("date_start")
    String dateStart;

    public @SerializedName("date_end")
    String dateEnd;

    public @SerializedName("location_id")
    int locationId;

    public @SerializedName("location_name")
    String locationName;

    public @SerializedName("room_conference")
    String roomConference;

    public @SerializedName("room_type")
    String roomType;

    public @SerializedName("room_image")
    String roomImage;

    /**
     * Builds the URL at read time and leaves roomImage as the raw id; for id abc it returns
     * BASE_URL followed by file?id=abc&mediaType=room.
     */
    public String getRoomImage() {
        return String.format("%sfile?id=%s&mediaType=room", PathUtils.BASE_URL, roomImage);
    }

    /**
     * A new SimpleDateFormat per call keeps this formatter out of shared state. Parsing consumes
     * only the text the pattern needs, so a value with trailing seconds still parses to the
     * minute. Text that does not match prints the ParseException and gives null.
     */
    public Date getStartDate() {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return df.parse((dateStart == null)?start:dateStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same rule as getStartDate, using dateEnd and falling back to end when dateEnd is null.
     */
    public Date getEndDate() {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return df.parse((dateEnd == null)?end:dateEnd);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


}
