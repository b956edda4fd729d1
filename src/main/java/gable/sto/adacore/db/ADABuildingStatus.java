/*
 * Holds the change details nested in a building record; Gson fills each field from the same-named
 * JSON key, and changeDate is read as a long.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Entity for building change status
 */
public class ADABuildingStatus implements Serializable {

    @SerializedName("changeType")
    public String changeType;

    @SerializedName("changeDetail")
    public String changeDetail;

    @SerializedName("changeDate")
    public long changeDate;

    @SerializedName("changeBy")
    public String changeBy;
}
