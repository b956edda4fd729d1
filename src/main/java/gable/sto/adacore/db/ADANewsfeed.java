/*
 * Gson-mapped news item keyed by docno, with Thai and English titles and details, an image, a date
 * range kept as strings, location, company, contact name and detail, an attachment and a cate_id
 * number.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADANewsfeed implements Serializable {
    public @SerializedName("docno") String docNo;
    public @SerializedName("title_th") String titleTH;
    public @SerializedName("title_en") String titleEN;
    public @SerializedName("detail_th") String detailTH;
    public @SerializedName("detail_en") String detailEN;
    public @SerializedName("image") String image;
    public @SerializedName("date_from") String dateFrom;
    public @SerializedName("contact_detail") String contactDetail;
    public @SerializedName("location") String location;
    public @SerializedName("company") String company;
    public @SerializedName("date_to") String dateTo;
    public @SerializedName("contact_name") String contactName;
    public @SerializedName("attach_file") String attachFile;
    public @SerializedName("cate_id") int cateID;

    public void updateAttachFile() {
    }
}
