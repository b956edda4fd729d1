package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Entity for Time Table
 */
public class ADABusTimeTable implements Serializable {

    /**
     * bus station id
     */
    @SerializedName("place_id")
    public int placeID;

    /**
     * time
     */
    @SerializedName("time")
    public String time;

    /**
     * time remark
     */
    @SerializedName("remark")
    public String remark;

    /**
     * Not mapped from JSON; computed locally and defaults to false.
     */
    public boolean isPassed = false;

    /**
     * Calendar format of the time
     */
    public Calendar timeAlarm;

    /**
     * Not mapped from JSON; defaults to false until set locally.
     */
    public boolean arrival = false;
}
