package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import gable.sto.adacore.utils.PathUtils;

import java.io.Serializable;

/**
 * Entity for Event Chat Group
 */
public class ADAChatGroupEvent implements Serializable {

    /**
     * group id
     */
    @SerializedName("id")
    public int id;

    /**
     * member id
     */
    @SerializedName("member_id")
    public int memberID;

    /**
     * room id
     */
    @SerializedName("room_id")
    public int roomID;

    /**
     * group name
     */
    @SerializedName("name")
    public String name;

    /**
     * event detail
     */
    @SerializedName("event_detail")
    public String eventDetail;

    /**
     * profile image id
     */
    @SerializedName("profile_image")
    public String profileImage;

    /**
     * profile image orientation
     */
    @SerializedName("profile_image_orientation")
    public int profileImageOrientation;

    /**
     * status
     */
    @SerializedName("event_status")
    public String eventStatus;

    /**
     * start date
     */
    @SerializedName("start_date")
    public String startDate;

    /**
     * end date
     */
    @SerializedName("end_date")
    public String endDate;

    /**
     * event id
     */
    @SerializedName("event_id")
    public int eventID;

    /**
     * event name
     */
    @SerializedName("event_name")
    public String eventName;

    /**
     * event image id
     */
    @SerializedName("event_image")
    public String eventImage;

    /**
     * event image orientation
     */
    @SerializedName("event_image_orientation")
    public int eventImageOrientation;

    /**
     * bot url
     */
    @SerializedName("bot_url")
    public String botURL;

    /**
     * api key
     */
    @SerializedName("api_key")
    public String apiKey;

    /**
     * if 1, there is a bot in this event, otherwise, 0
     */
    @SerializedName("bot")
    public int bot;

    /**
     * bot menu json
     */
    @SerializedName("bot_menu")
    public String botMenu;

    /**
     * join date (timestamp)
     */
    @SerializedName("join_date")
    public String joinDate;

    /**
     * create event date (timestamp)
     */
    @SerializedName("create_date")
    public String createDate;

    /**
     * create group name
     */
    @SerializedName("create_group")
    public String createGroup;

    /**
     * create by user id
     */
    @SerializedName("create_by")
    public String createBy;

    /**
     * ADA Feature entity
     */
    public ADAFeature feature;

    /**
     * update the url path of the profile image
     *
     * @param type media type
     */
    public void updateGroupPicture(String type) {
        // Same URL building as the chat group: the type joins the format string, so '%' in it
        // breaks String.format.
        String stingFormat = "%sfile?id=%s&mediaType=" + type;
        // Rewrites profileImage in place, so this must run at most once per parsed event.
        profileImage = String.format(stingFormat, PathUtils.BASE_URL, this.profileImage);
    }
}
