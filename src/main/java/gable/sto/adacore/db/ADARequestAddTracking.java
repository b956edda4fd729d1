/*
 * Request body for adding a tracking entry, mapped to JSON by Gson through the @SerializedName
 * keys: two RequestTracking parties, option flags, a remark, a schedule value and an optional
 * template reference.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADARequestAddTracking implements Serializable {
    /**
     * Boxed Integer, so it can stay null when no id is set, unlike the int ids in the cancel and
     * rating requests.
     */
    @SerializedName("id")
    public Integer id;
    @SerializedName("sender")
    public RequestTracking sender;
    @SerializedName("receiver")
    public RequestTracking receiver;
    @SerializedName("has_return_pacel")
    public boolean has_return_pacel;
    @SerializedName("notify_when_update")
    public boolean notify_when_update;
    @SerializedName("remark")
    public String remark;
    /**
     * Long here, while ADAUpdateTracking carries the same key as a String, so values moving
     * between the two need conversion.
     */
    @SerializedName("scheduled_send")
    public Long scheduled_send;
    @SerializedName("is_favorite")
    public boolean is_favorite;
    @SerializedName("send_flag")
    public String send_flag;
    @SerializedName("template_id")
    public Integer template_id;
}
