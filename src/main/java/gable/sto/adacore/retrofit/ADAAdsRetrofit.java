/*
 * Retrofit calls for ads: fetch the ad list, and mark one ad as viewed through a PATCH that
 * carries the int id as a query parameter.
 */
package gable.sto.adacore.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.Query;

public interface ADAAdsRetrofit {
    @PATCH("rest/ads/mark-as-viewed")
    Call<ResponseBody> markAsViewed(@Query("id") int id);

    @GET("rest/ads/get-ads")
    Call<ResponseBody> getAdvertise();
}
