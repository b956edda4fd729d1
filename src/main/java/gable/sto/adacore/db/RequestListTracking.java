/*
 * Gson request for a page of tracking entries: page number, page size, search text and recent as
 * an int, unlike the Boolean recent in PageResult. Unset ints go out as 0.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestListTracking implements Serializable {
    @SerializedName("page")
    public int page;
    @SerializedName("recent")
    public int recent;
    @SerializedName("pageSize")
    public int pageSize;
    @SerializedName("search")
    public String search;
}
