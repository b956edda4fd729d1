package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Entity for the vehicle serving a bus route
 */
public class ADABusVehicle implements Serializable {
    /**
     * vehicle name
     */
    @SerializedName("name")
    public String name;
}
