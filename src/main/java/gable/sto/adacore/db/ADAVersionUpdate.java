/*
 * Gson response telling whether an update is needed and whether it is forced, with the update URL
 * and latest version string; it does not implement Serializable.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

public class ADAVersionUpdate {
    @SerializedName("need_update")
    public boolean need_update;
    @SerializedName("force_update")
    public boolean force_update;
    @SerializedName("update_url")
    public String update_url;
    @SerializedName("lastest_version")
    public String lastest_version;
}
