/*
 * Row model pairing a type string and a title flag with an ADAListTracking item and a list of
 * ADAListFavoriteTemplate entries; it is built through its constructor and does not implement
 * Serializable.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListTrackingItem {
    @SerializedName("type")
    public String type;

    @SerializedName("isTitle")
    public Boolean isTitle;

    @SerializedName("item")
    public ADAListTracking item;

    @SerializedName("listTracking")
    public ArrayList<ADAListFavoriteTemplate> listTracking;

    /**
     * Stores each argument as given; the list reference is kept, not copied, so later changes to
     * the caller's list show here. Any argument may be null.
     */
    public ListTrackingItem(String mType, Boolean mIsTitle, ADAListTracking mItem, ArrayList<ADAListFavoriteTemplate> mListFavoriteTemplate) {
        this.type = mType;
        this.isTitle = mIsTitle;
        this.item = mItem;
        this.listTracking = mListFavoriteTemplate;
    }
}
