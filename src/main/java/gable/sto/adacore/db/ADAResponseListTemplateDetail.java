/*
 * Gson response for one template: its int id, the sender and receiver RequestTracking records, and
 * a list of RequestsListTracking summaries.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ADAResponseListTemplateDetail implements Serializable {
    @SerializedName("template_id")
    public int template_id;
    @SerializedName("sender")
    public RequestTracking sender;
    @SerializedName("receiver")
    public RequestTracking receiver;
    /**
     * Declared as ArrayList, so Gson builds an ArrayList here; if the key is absent the field
     * stays null.
     */
    @SerializedName("requests")
    public ArrayList<RequestsListTracking> requests;
}
