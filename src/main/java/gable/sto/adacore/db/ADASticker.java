/*
 * Gson model of one sticker, whose updateImage turns the received image id into a full file URL.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import gable.sto.adacore.utils.PathUtils;

import java.io.Serializable;

public class ADASticker implements Serializable {
    @SerializedName("code")
    public String code;

    @SerializedName("image_id")
    public String imageID;

    @SerializedName("seq")
    public int seq;

    @SerializedName("sticker_id")
    public int stickerID;

    /**
     * Rewrites imageID in place: id "7" becomes BASE_URL + "file?id=7&mediaType=chatSticker". Call
     * it once per parsed object, since a second call would embed the URL inside a new one; a null
     * id becomes "file?id=null" because %s prints null as "null".
     */
    public void updateImage() {
        imageID = String.format("%sfile?id=%s&mediaType=chatSticker", PathUtils.BASE_URL, imageID);
    }
}
