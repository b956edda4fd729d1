/*
 * Gson model of per-site settings: chat server address and port, chat feature switches, site name
 * and code, colors, contact and helpdesk details, and several web form and logging strings. Every
 * field is copied straight from JSON; nothing here checks or converts the values.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADAUserTheme implements Serializable
{
    @SerializedName("id")
    public int id;

    @SerializedName("config_id")
    public int configID;

    @SerializedName("chat_server")
    public String chatServer;

    /**
     * A missing key leaves the port at 0, so check it before use.
     */
    @SerializedName("chat_server_port")
    public int chatServerPort;

    @SerializedName("chat_file_aging")
    public int chatFileAging;

    /**
     * These switches are int rather than boolean, so the JSON must hold numbers here and callers
     * compare numerically.
     */
    @SerializedName("chat_private_enabled")
    public int chatPrivateEnabled;

    @SerializedName("chat_user_grp_enabled")
    public int chatUserGrpEnabled;

    @SerializedName("chat_org_grp_enabled")
    public int chatOrgGrpEnabled;

    @SerializedName("chat_domain")
    public String chatDomain;

    @SerializedName("site_name")
    public String siteName;

    @SerializedName("code")
    public String code;

    /**
     * Colors are kept as strings exactly as received; nothing here parses them.
     */
    @SerializedName("bg_color")
    public String bgColor;

    @SerializedName("tint_color")
    public String tintColor;

    @SerializedName("contact_pattern")
    public String contactPattern;

    @SerializedName("contact_pattern_en")
    public String contactPatternEN;

    @SerializedName("contact_category")
    public String contactCategory;

    @SerializedName("helpdesk_email")
    public String helpdeskEmail;

    @SerializedName("helpdesk_tel")
    public String helpdeskTel;

    @SerializedName("contact_email")
    public String contactEmail;

    @SerializedName("contact_cover_image")
    public String contactCoverImage;

    @SerializedName("nostra_contact_numbers")
    public String nostraContactNumbers;

    @SerializedName("log_location")
    public String logLocation;

    @SerializedName("thought_web_form")
    public String thoughtWebForm;

    @SerializedName("site_detail")
    public String siteDetail;

}
