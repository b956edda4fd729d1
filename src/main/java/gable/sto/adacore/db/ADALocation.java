/*
 * Gson-mapped location with name, coordinates, address and target name; lat is held as text, while
 * lon and id are Double.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADALocation implements Serializable {
    @SerializedName("id")
    public Double id;

    @SerializedName("name")
    public String name;

    @SerializedName("lat")
    public String lat;

    @SerializedName("lon")
    public Double lon;

    @SerializedName("address")
    public String address;

    @SerializedName("targetName")
    public String targetName;
}
