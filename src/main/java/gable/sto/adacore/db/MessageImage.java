/*
 * Gson model of an image message with an int messageImageOr, width and height, type, and an id
 * that updateImage turns into a URL.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import gable.sto.adacore.utils.PathUtils;

import java.io.Serializable;

public class MessageImage implements Serializable
{
    @SerializedName("messageImageOr")
    public int messageImageOr;

    @SerializedName("messageImageID")
    public String messageImageID;

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    @SerializedName("type")
    public String type;

    /**
     * Rewrites messageImageID in place, e.g. "42" becomes BASE_URL + "file?id=42"; call it once,
     * since a second call wraps the URL again, and a null id becomes "file?id=null".
     */
    public void updateImage()
    {
        messageImageID = String.format("%sfile?id=%s", PathUtils.BASE_URL, messageImageID);
    }
}
