/*
 * Gson model of a tracking record with id, code, update date, parcel_status, both parties, option
 * flags, remark, schedule and send flag. Its first four keys match RequestsListTracking, and most
 * of the rest match ADARequestAddTracking.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADAUpdateTracking implements Serializable
{
    @SerializedName("id")
    public int id;
    @SerializedName("tracking_code")
    public String tracking_code;
    @SerializedName("update_date")
    public String update_date;
    @SerializedName("parcel_status")
    public int parcel_status;
    @SerializedName("sender")
    public RequestTracking sender;
    @SerializedName("receiver")
    public RequestTracking receiver;
    /**
     * Primitive booleans: a key absent from the JSON reads as false, the same as an explicit
     * false.
     */
    @SerializedName("has_return_pacel")
    public boolean has_return_pacel;
    @SerializedName("notify_when_update")
    public boolean notify_when_update;
    @SerializedName("remark")
    public String remark;
    /**
     * String here, whereas ADARequestAddTracking sends this key as a Long.
     */
    @SerializedName("scheduled_send")
    public String scheduled_send;
    @SerializedName("is_favorite")
    public boolean is_favorite;
    @SerializedName("send_flag")
    public String send_flag;
}
