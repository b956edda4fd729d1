/*
 * Gson model of a short tracking summary with id, code, update date and int parcel_status;
 * ADAResponseListTemplateDetail lists these, and the keys match the first four of
 * ADAUpdateTracking.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestsListTracking implements Serializable
{
    @SerializedName("id")
    public int id;
    @SerializedName("tracking_code")
    public String tracking_code;
    @SerializedName("update_date")
    public String update_date;
    @SerializedName("parcel_status")
    public int parcel_status;
}
