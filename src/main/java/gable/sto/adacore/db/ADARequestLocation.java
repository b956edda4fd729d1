package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Location of a tracking sender or receiver. Jackson maps it by field name and Gson by the same
 * names, so the JSON keys are exactly these fields.
 */
public class ADARequestLocation implements Serializable {
    @SerializedName("name")
    public String name;
    @SerializedName("address")
    public String address;
    @SerializedName("latitude")
    public Double latitude;
    @SerializedName("longitude")
    public Double longitude;
    @SerializedName("targetName")
    public String targetName;
}
