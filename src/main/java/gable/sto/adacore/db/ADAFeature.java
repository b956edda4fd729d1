/*
 * Gson-mapped feature entry for a site: its name in two languages, URL, type, app key, proxy name,
 * icon and web id, with a seq number and int flags for hot menu, quick link, enable and permit.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADAFeature implements Serializable {
    public @SerializedName("id") int id;
    public @SerializedName("name") String name;
    public @SerializedName("name_th") String nameTH;
    public @SerializedName("url") String url;
    public @SerializedName("site_id") int siteID;
    /**
     * sdk_version is read as a double, so a value such as 2.5 keeps its fraction.
     */
    public @SerializedName("sdk_version") double sdkVersion;
    public @SerializedName("type") String type;
    public @SerializedName("app_key") String appKey;
    public @SerializedName("proxy_name") String proxyName;
    public @SerializedName("hot_menu") int hotMenu;
    public @SerializedName("quick_link") int quickLink;
    public @SerializedName("seq") int seq;
    public @SerializedName("icon") String icon;
    public @SerializedName("enable") int enable;
    public @SerializedName("permit") int permit;
    public @SerializedName("web_id") String webID;
}
