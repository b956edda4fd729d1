/*
 * Gson model of a user's profile: id, usid, userName and userNameTH, a login value, creation date,
 * group, nickname, picture, raw and unit strings. Unlike most classes here it does not implement
 * Serializable.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

public class ADAUser
{
    @SerializedName("id")
    public int id;

    @SerializedName("usid")
    public String usid;

    @SerializedName("user_name")
    public String userName;

    /**
     * Int, so a missing key reads as 0.
     */
    @SerializedName("login")
    public int login;

    @SerializedName("create_date")
    public String createDate;

    @SerializedName("user_group")
    public String userGroup;

    @SerializedName("user_name_th")
    public String userNameTH;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("picture")
    public String picture;

    @SerializedName("raw")
    public String raw;

    @SerializedName("unit")
    public String unit;
}
