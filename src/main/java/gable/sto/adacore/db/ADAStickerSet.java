/*
 * Gson model of a sticker set: id, name, site, description, an int enable value, and the stickers
 * read from the JSON key "detail".
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ADAStickerSet implements Serializable {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("site_id")
    public int siteID;

    @SerializedName("description")
    public String description;

    @SerializedName("enable")
    public int enable;

    /**
     * These ADASticker entries hold bare image ids until each one's updateImage is called.
     */
    @SerializedName("detail")
    public List<ADASticker> stickerSet;
}
