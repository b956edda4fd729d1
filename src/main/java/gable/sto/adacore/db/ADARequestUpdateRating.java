/*
 * Gson request body carrying a rating for a task; task_id and task_rating use the same JSON keys
 * as ADATask, and both go out as 0 when unset.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADARequestUpdateRating implements Serializable {
    @SerializedName("task_id")
    public int task_id;
    @SerializedName("task_rating")
    public int task_rating;
    @SerializedName("remark")
    public String remark;
}
