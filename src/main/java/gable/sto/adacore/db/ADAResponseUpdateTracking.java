/*
 * Gson response for a tracking update, bundling the ADAUpdateTracking record with a status code,
 * an update permission, the task and the messenger.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADAResponseUpdateTracking implements Serializable {
    @SerializedName("tracing")
    public ADAUpdateTracking tracing;
    /**
     * A parcel_status also lives inside tracing; nothing here keeps the two equal.
     */
    @SerializedName("parcel_status")
    public int parcel_status;
    /**
     * Boxed, so a missing key leaves null rather than false.
     */
    @SerializedName("can_update")
    public Boolean can_update;
    @SerializedName("task")
    public ADATask task;
    @SerializedName("messenger")
    public ADAMessenger messenger;
}
