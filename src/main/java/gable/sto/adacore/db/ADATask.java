/*
 * Gson model of a task: its id, acceptance date and signature as strings, an int rating and a
 * remark; ADARequestUpdateRating sends the matching task_id and task_rating keys.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADATask implements Serializable
{
    @SerializedName("task_id")
    public int task_id;
    @SerializedName("accept_date")
    public String accept_date;
    @SerializedName("signature")
    public String signature;
    @SerializedName("task_rating")
    public int task_rating;
    @SerializedName("remark")
    public String remark;
}
