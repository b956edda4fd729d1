package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Entity for Route
 */
public class ADABusRoute implements Serializable {

    /**
     * bus route id
     */
    @SerializedName("id")
    public int id;

    /**
     * bus route name in thai language
     */
    @SerializedName("name")
    public String name;

    /**
     * bus route name in english language
     */
    @SerializedName("name_en")
    public String nameEN;

    @SerializedName("driver_id")
    public int driverID;

    @SerializedName("start_station_id")
    public int startStationID;

    @SerializedName("start_name")
    public String startName;

    @SerializedName("start_lat")
    public double startLat;

    @SerializedName("start_lon")
    public double startLon;

    @SerializedName("end_station_id")
    public int endStationID;

    @SerializedName("end_name")
    public String endName;

    @SerializedName("end_lat")
    public double endLat;

    @SerializedName("end_lon")
    public double endLon;

    @SerializedName("site_id")
    public int siteID;

    /**
     * No SerializedName on these three fields, so they are filled by code after parsing rather
     * than mapped from a named key.
     */
    public ADABusStation startStation;

    public ADABusStation endStation;

    /**
     * org.json JSONObject is not Serializable, so Java serialization of a route fails when this
     * field is non-null.
     */
    public JSONObject driver;
}
