/*
 * Retrofit GETs for the news feed: the main feed, a list by site and sequence number, and the
 * detail of one item by document number.
 */
package gable.sto.adacore.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ADANewsfeedRetrofit {
    @GET("rest/news-feed/get")
    Call<ResponseBody> getNewsFeed();

    /**
     * The int time is always sent, even when it is zero, while a null period is left out of the
     * query.
     */
    @GET("rest/news-feed/get-by-category/{siteID}/{seq}")
    Call<ResponseBody> getNewsFeedList(@Path("siteID") int siteID,
                                       @Path("seq") int seq,
                                       @Query("period") String period,
                                       @Query("time") int time);

    @GET("rest/news-feed/get-detail-by-docno/{categoryID}")
    Call<ResponseBody> getNewsFeedDetail(@Path("categoryID") int categoryID,
                                         @Query("docno") String docno);
}
