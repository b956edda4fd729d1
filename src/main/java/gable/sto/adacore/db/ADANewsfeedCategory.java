/*
 * Gson-mapped news category with Thai and English names and descriptions, icon, seq, status,
 * display number and creation date.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADANewsfeedCategory implements Serializable {

    public enum TYPE {
        @SerializedName("0") EVENT_CALENDAR,
        @SerializedName("1") NEWS_WITH_IMAGE,
        @SerializedName("2") PDF;
    }

    public @SerializedName("cat_type") TYPE catType;
    public @SerializedName("cat_name_th") String catNameTH;
    public @SerializedName("cat_desc") String catDesc;
    public @SerializedName("cat_desc_th") String catDescTH;
    public @SerializedName("site_id") int siteID;
    public @SerializedName("cat_name") String catName;
    public @SerializedName("icon") String icon;
    public @SerializedName("seq") int seq;
    public @SerializedName("status") String status;
    public @SerializedName("display_no") int displayNo;
    public @SerializedName("create_date") String createDate;
}
