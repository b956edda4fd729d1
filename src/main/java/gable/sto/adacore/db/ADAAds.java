package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import gable.sto.adacore.utils.PathUtils;

import java.io.Serializable;

/**
 * Entity for News
 */
public class ADAAds implements Serializable {

    /**
     * news id
     */
    @SerializedName("id")
    public int id;

    /**
     * title in thai language
     */
    @SerializedName("title")
    public String title;

    /**
     * title in english language
     */
    @SerializedName("title_en")
    public String titleEN;

    /**
     * detail in thai language
     */
    @SerializedName("detail")
    public String detail;

    /**
     * detail in english language
     */
    @SerializedName("detail_en")
    public String detailEN;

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

    @SerializedName("site_id")
    public int siteID;

    @SerializedName("image_id")
    public String imageID;

    @SerializedName("status")
    public int status;

    @SerializedName("action")
    public int action;

    /**
     * author name
     */
    @SerializedName("author")
    public String author;

    /**
     * start date in readable format
     */
    @SerializedName("str_start_date")
    public String strStartDate;

    /**
     * end date in readable format
     */
    @SerializedName("str_end_date")
    public String strEndDate;

    /**
     * if 1, this news has been alerted before, otherwise 0
     */
    @SerializedName("notification_stat")
    public int notificationStat;

    /**
     * update the url path of the image
     *
     * @param id image id
     */
    public void setImageID(String id) {
        // Replaces the raw id with a full download URL; calling it again on an already built URL
        // would nest it inside another URL.
        imageID = String.format("%sfile?id=%s&mediaType=ads", PathUtils.BASE_URL, id);
    }
}
