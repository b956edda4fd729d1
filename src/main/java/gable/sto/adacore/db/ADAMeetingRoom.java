/*
 * Gson-mapped meeting room with floor, asset and seat data, an SVG URL, its building, its
 * attendees as ADAContactUser records and its reservations.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ADAMeetingRoom implements Serializable {

    public @SerializedName("name")
    String name;

    public @SerializedName("roomID")
    int roomID;

    public @SerializedName("detail")
    String detail;

    public @SerializedName("svgURL")
    String svgURL;

    public @SerializedName("floorCode")
    String floorCode;

    public @SerializedName("floorName")
    String floorName;

    public @SerializedName("assetCode")
    String assetCode;

    public @SerializedName("numberOfSeat")
    int numberOfSeat;

    public @SerializedName("attendees")
    List<ADAContactUser> attendees;

    /**
     * The JSON key is the singular reserve, mapped onto the reserves list.
     */
    public @SerializedName("reserve")
    List<ADAReserve> reserves;

    public @SerializedName("building")
    ADABuilding building;

    public String json;

}
