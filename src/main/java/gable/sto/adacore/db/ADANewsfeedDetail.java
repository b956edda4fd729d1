/*
 * Gson-mapped body of a news item, matched by docno: its detail text, a list of file strings, a
 * has-file-content flag and a read count.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ADANewsfeedDetail implements Serializable {
    public @SerializedName("docno") String docNo;
    public @SerializedName("detail") String detail;
    public @SerializedName("item_file") List<String> itemFile;
    public @SerializedName("has_file_content") boolean hasFileContent;
    public @SerializedName("read_count") int readCount;
}
