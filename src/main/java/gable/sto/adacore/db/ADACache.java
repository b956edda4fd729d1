package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

/**
 * Entity for cache data
 */
public class ADACache {

    /**
     * url path
     */
    @SerializedName("path")
    public String path;

    /**
     * data
     */
    @SerializedName("data")
    public String data;
}
