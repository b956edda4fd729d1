/*
 * Gson-mapped saved template pairing a sender and a receiver ADARequestLocation, each with detail
 * text, plus a template id and a favourite flag.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADAListFavoriteTemplate implements Serializable {
    public @SerializedName("is_favorite") Boolean is_favorite;
    /**
     * isSelected is a primitive, so it is false when the JSON lacks it, whereas is_favorite can be
     * null.
     */
    public @SerializedName("isSelected") boolean isSelected;

    public @SerializedName("sender_location_detail") String sender_location_detail;
    public @SerializedName("sender") ADARequestLocation sender;

    public  @SerializedName("receiver_location_detail") String receiver_location_detail;
    public @SerializedName("receiver") ADARequestLocation receiver;

    public @SerializedName("template_id") int template_id;
}
