package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

import org.json.JSONException;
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
     * org.json JSONObject is not Serializable, so this field is written as JSON text by
     * writeObject and restored by readObject.
     */
    public JSONObject driver;

    private void writeObject(ObjectOutputStream out) throws IOException {
        JSONObject d = driver;
        driver = null;
        try {
            out.defaultWriteObject();
        } finally {
            driver = d;
        }
        out.writeObject(d != null ? d.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            String json = (String) in.readObject();
            if (json != null) {
                driver = new JSONObject(json);
            }
        } catch (OptionalDataException e) {
            // data written before the driver text was added
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
