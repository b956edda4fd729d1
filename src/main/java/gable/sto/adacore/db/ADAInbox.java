/*
 * Gson-mapped inbox message with title, date, text, status, read flag, author and optional image
 * and file attachments; updateAllPath turns attachment ids into file URLs.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import gable.sto.adacore.utils.PathUtils;

import java.io.Serializable;

public class ADAInbox implements Serializable {
    public @SerializedName("id") int id;
    public @SerializedName("site_id") int siteID;
    public @SerializedName("title") String title;
    public @SerializedName("date") String date;
    public @SerializedName("message") String message;
    public @SerializedName("status") int status;
    public @SerializedName("read") boolean read;
    public @SerializedName("author") String author;
    public @SerializedName("image_id") String imageID;
    public @SerializedName("file_id") String fileID;
    public @SerializedName("file_name") String fileName;
    public @SerializedName("file_type") String fileType;

    /**
     * Reads the ids from its arguments, not from the fields, and overwrites imageID and fileID
     * with inbox URLs; for id abc the result is BASE_URL followed by file?id=abc&mediaType=inbox.
     * A null or empty argument leaves that field as it was.
     */
    public void updateAllPath(String imageID, String fileID) {
        if(imageID != null && !imageID.equalsIgnoreCase("")) {
            this.imageID = String.format("%sfile?id=%s&mediaType=inbox", PathUtils.BASE_URL, imageID);
        }
        if(fileID != null && !fileID.equalsIgnoreCase("")) {
            this.fileID = String.format("%sfile?id=%s&mediaType=inbox", PathUtils.BASE_URL, fileID);
        }
    }
}
