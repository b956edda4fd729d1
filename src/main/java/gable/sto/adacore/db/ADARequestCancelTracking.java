/*
 * Gson request body naming a tracking entry by int id plus a remark; an unset id goes out as 0.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADARequestCancelTracking implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("remark")
    public String remark;
}
