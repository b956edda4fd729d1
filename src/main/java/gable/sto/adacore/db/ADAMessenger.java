/*
 * Gson-mapped messenger with login code, full name, phone, image, active flag and zone id and
 * name.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import gable.sto.adacore.utils.PathUtils;

import java.io.Serializable;

public class ADAMessenger implements Serializable {
    public @SerializedName("id") int id;
    public @SerializedName("login_code") String login_code;
    public @SerializedName("full_name") String full_name;
    public @SerializedName("phone") String phone;
    public @SerializedName("url_image") String url_image;
    public @SerializedName("active_flg") Boolean active_flg;
    public @SerializedName("zone_id") int zone_id;
    public @SerializedName("zone_name") String zone_name;

    /**
     * A null id leaves url_image unchanged; otherwise, for id abc, it becomes BASE_URL followed by
     * file?id=abc&mediaType=tracking, replacing the old value.
     */
    public void setUrl_image(String id) {
        if(id != null)
            this.url_image = String.format("%sfile?id=%s&mediaType=tracking", PathUtils.BASE_URL, id);
    }
}
