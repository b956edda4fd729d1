/*
 * Holds one building record whose fields Gson fills from the matching JSON keys, with its change
 * status nested as an ADABuildingStatus object.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Entity for building
 */
public class ADABuilding implements Serializable {

    @SerializedName("id")
    public int id;

    @SerializedName("buildingName")
    public String buildingName;

    @SerializedName("floors")
    public int floors;

    @SerializedName("changeStatus")
    public ADABuildingStatus changeStatus;

    @SerializedName("lastUpdate")
    public long lastUpdate;
}
