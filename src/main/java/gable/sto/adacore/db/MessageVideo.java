/*
 * Gson model of a video message; video and preview lack @SerializedName, so their keys follow the
 * Gson field-naming setting.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageVideo implements Serializable
{
    @SerializedName("videoID")
    public String videoID;

    public String video;

    public String preview;

    @SerializedName("type")
    public String type;
}
