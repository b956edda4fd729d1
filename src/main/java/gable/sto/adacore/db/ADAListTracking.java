/*
 * Gson-mapped row of a parcel tracking list: tracking code, sender and receiver addresses and
 * location names, a numeric parcel status, the update date as text, a favourite flag and a
 * template id.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADAListTracking implements Serializable {
    public @SerializedName("id") int id;
    public @SerializedName("tracking_code") String tracking_code;
    public @SerializedName("receiver_address") String receiver_address;
    public @SerializedName("parcel_status") int parcel_status;
    public @SerializedName("update_date") String update_date;
    /**
     * A Boolean wrapper, so it is null when is_favorite is absent and unboxing it directly would
     * throw.
     */
    public @SerializedName("is_favorite") Boolean is_favorite;
    public @SerializedName("template_id") int template_id;
    public @SerializedName("sender_address") String sender_address;
    public @SerializedName("sender_location_name") String sender_location_name;
    public @SerializedName("receiver_location_name") String receiver_location_name;

}
