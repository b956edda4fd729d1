/*
 * Retrofit calls for tracking requests: list them, create, update or cancel one, and read one by
 * id. Further calls handle favorite templates and task rating. The list and change calls post a
 * caller-built body, while the two detail lookups are GETs with an int id query, so that id is
 * always sent.
 */
package gable.sto.adacore.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ADAMessengerTrackingRetrofit {
    @POST("rest/tracking/get-request")
    Call<ResponseBody> getListTracking(@Body RequestBody body);

    @POST("rest/tracking/cancel-tracking-request")
    Call<ResponseBody> cancelTrackingRequest(@Body RequestBody body);

    @GET("rest/tracking/get-tracking-detail")
    Call<ResponseBody> getTrackingDetail(@Query("id") int reqId);

    @POST("rest/tracking/update-tracking-request")
    Call<ResponseBody> updateTrackingRequest(@Body RequestBody body);

    @POST("rest/tracking/new-request")
    Call<ResponseBody> requestAddTracking(@Body RequestBody body);

    @POST("rest/tracking/get-favorite-template")
    Call<ResponseBody> getListFavoriteTemplate(@Body RequestBody body);

    @GET("rest/tracking/get-favorite-template-detail")
    Call<ResponseBody> getFavoriteTemplateDetail(@Query("id") int reqId);

    @POST("rest/tracking/unfavorite-template")
    Call<ResponseBody> unFavorite(@Body RequestBody body);

    /**
     * This endpoint sits under the messenger path rather than tracking, though the method is
     * declared here.
     */
    @POST("rest/messenger/update-rating-task")
    Call<ResponseBody> updateRatingTask(@Body RequestBody body);
}
