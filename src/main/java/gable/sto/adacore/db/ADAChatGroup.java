package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import gable.sto.adacore.utils.PathUtils;

import java.io.Serializable;

/**
 * Entity for Chat Group
 */
public class ADAChatGroup implements Serializable {

    /**
     * type of chat room
     */
    public enum TYPE {
        /**
         * Gson maps the JSON value of group_type to a constant through these names; value 3 has no
         * constant, so it and any other unlisted value parse as null.
         */
        @SerializedName("0") GROUP_ROOM,
        @SerializedName("1") PRIVATE_ROOM,
        @SerializedName("2") OFFICIAL_ROOM,
        @SerializedName("4") EVENT_ROOM
    }

    /**
     * group id
     */
    @SerializedName("id")
    public int id;

    /**
     * user id
     */
    @SerializedName("member_id")
    public int memberID;

    /**
     * group name
     */
    @SerializedName("group_name")
    public String groupName;

    /**
     * group description
     */
    @SerializedName("group_desc")
    public String groupDesc;

    /**
     * member list
     */
    @SerializedName("members")
    public String members;

    /**
     * group type
     */
    @SerializedName("group_type")
    public TYPE groupType;

    /**
     * join status
     */
    @SerializedName("join_status")
    public String joinStatus;

    /**
     * group status
     */
    @SerializedName("status")
    public String status;

    /**
     * invite date (timestamp)
     */
    @SerializedName("invite_date")
    public String inviteDate;

    /**
     * join date (timestamp)
     */
    @SerializedName("join_date")
    public String joinDate;

    /**
     * create date (timestamp)
     */
    @SerializedName("create_date")
    public String createDate;

    /**
     * create by user id
     */
    @SerializedName("create_by")
    public String createBy;

    /**
     * group picture id
     */
    @SerializedName("group_picture")
    public String groupPicture;

    /**
     * group picture orientation
     */
    public int groupPictureOrientation;

    /**
     * last message
     */
    @SerializedName("last_message")
    public String lastMessage;

    /**
     * last message date (timestamp)
     */
    @SerializedName("last_message_date")
    public String lastMessageDate;

    @SerializedName("notify")
    public int notify;

    /**
     * No SerializedName, so Gson maps this field from a key literally named "lastContact".
     */
    public long lastContact;

    /**
     * online members
     */
    @SerializedName("online_members")
    public int onlineMembers;

    /**
     * ADA Chat Group Event entity
     */
    public ADAChatGroupEvent event;

    /**
     * update the url path of the group picture
     *
     * @param type media type
     */
    public void updateGroupPicture(String type) {
        // The media type is concatenated into the format string, so a '%' inside it is read as a
        // format specifier and can throw.
        String stingFormat = "%sfile?id=%s&mediaType=" + type;
        // Overwrites the raw picture id with its URL; calling twice embeds the URL inside another
        // URL, and a null id gives "id=null".
        groupPicture = String.format(stingFormat, PathUtils.BASE_URL, this.groupPicture);
    }
}
