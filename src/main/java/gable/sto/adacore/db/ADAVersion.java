/*
 * Gson model of a version entry: an int versionNumber that can be compared numerically, a display
 * version string and a note.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADAVersion implements Serializable
{
    @SerializedName("version_number")
    public int versionNumber;

    @SerializedName("version")
    public String version;

    @SerializedName("note")
    public String note;
}
