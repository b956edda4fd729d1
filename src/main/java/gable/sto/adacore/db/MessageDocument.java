/*
 * Gson model of a document message with file id, name, type and size strings; size is a String, so
 * numeric use needs parsing.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageDocument implements Serializable
{
    @SerializedName("fileID")
    public String fileID;

    public String path;

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public String type;

    @SerializedName("size")
    public String size;
}
