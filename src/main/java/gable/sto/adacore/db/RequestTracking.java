/*
 * Gson model of one party to a tracking entry: user id, name, group, phone, an ADARequestLocation
 * and a free-text location detail; ADARequestAddTracking, ADAUpdateTracking and the template
 * detail use it for both sender and receiver.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestTracking implements Serializable
{
    @SerializedName("user_id")
    public String user_id;
    @SerializedName("name")
    public String name;
    @SerializedName("user_group")
    public String user_group;
    @SerializedName("phone")
    public String phone;
    @SerializedName("location")
    public ADARequestLocation location;
    @SerializedName("location_detail")
    public String location_detail;
}
