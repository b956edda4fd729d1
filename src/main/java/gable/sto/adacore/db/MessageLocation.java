/*
 * Gson model of a location message: name and description strings and latitude and longitude as
 * doubles.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageLocation implements Serializable
{
    @SerializedName("locationName")
    public String locationName;

    @SerializedName("locationDesc")
    public String locationDesc;

    /**
     * A missing coordinate reads as 0.0, which cannot be told apart from a real zero.
     */
    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;
}
