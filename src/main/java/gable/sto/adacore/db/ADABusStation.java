package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Entity for Station
 */
public class ADABusStation implements Serializable {
    /**
     * bus station id, matched against ADABusRoute.start_station_id and end_station_id
     */
    @SerializedName("id")
    public int id;
    /**
     * bus station name
     */
    @SerializedName("name")
    public String name;
}
