/*
 * Gson model of a vote: creator, title, detail, image id, time strings, int view_mode and publish
 * values, plus its choices and members. The times stay strings, so any ordering or window check
 * must parse them first.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ADAVote implements Serializable
{
    @SerializedName("id")
    public int id;

    @SerializedName("site_id")
    public int siteID;

    @SerializedName("creator_id")
    public String creatorID;

    @SerializedName("creator_group")
    public String creatorGroup;

    @SerializedName("title")
    public String title;

    @SerializedName("detail")
    public String detail;

    /**
     * A bare id; unlike ADASticker and MessageImage there is no method here turning it into a URL.
     */
    @SerializedName("image_id")
    public String imageID;

    @SerializedName("create_time")
    public String createTime;

    @SerializedName("start_time")
    public String startTime;

    @SerializedName("end_time")
    public String endTime;

    @SerializedName("view_mode")
    public int viewMode;

    @SerializedName("publish")
    public int publish;

    public List<ADAVoteChoice> choices;

    public List<ADAContactUser> members;

}
