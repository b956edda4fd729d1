/*
 * Gson model of paging data: total, current page, page size and page count, search and sort
 * values, a parcel_status list and a recent flag.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PageResult implements Serializable {
    @SerializedName("total")
    public int total;
    @SerializedName("page")
    public int page;
    @SerializedName("pageSize")
    public int pageSize;
    @SerializedName("totalPage")
    public int totalPage;
    /**
     * Typed Object, so Gson fills these with whatever JSON form arrives, such as a String, a
     * Double for numbers or a map for objects.
     */
    @SerializedName("search")
    public Object search;
    @SerializedName("sortBy")
    public Object sortBy;
    @SerializedName("sortDirection")
    public Object sortDirection;
    @SerializedName("parcel_status")
    public List<Integer> parcel_status;
    @SerializedName("recent")
    public Boolean recent;
}
