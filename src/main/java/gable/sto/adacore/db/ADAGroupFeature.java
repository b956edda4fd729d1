/*
 * Gson-mapped feature group with Thai and English names and descriptions, a cover image id, site
 * id and seq, plus its features.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ADAGroupFeature implements Serializable{
    public @SerializedName("id") int id;
    public @SerializedName("seq") int seq;
    public @SerializedName("group_name_th") String groupNameTH;
    public @SerializedName("group_name_en") String groupNameEN;
    public @SerializedName("group_desc_th") String groupDescTH;
    public @SerializedName("group_desc_en") String groupDescEN;
    public @SerializedName("cover_image_id") String coverImageID;
    public @SerializedName("site_id") int siteID;

    public List<ADAFeature> features;
}
