/*
 * Gson response wrapping one ADAListTracking under data with PageResult paging details and a
 * Boolean result, which is null when absent.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseListTracking implements Serializable {
    @SerializedName("result")
    public Boolean result;
    @SerializedName("data")
    public ADAListTracking data;
    @SerializedName("pageResult")
    public PageResult pageResult;
}
