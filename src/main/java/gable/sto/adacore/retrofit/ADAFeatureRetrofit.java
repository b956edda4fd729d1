/*
 * Two Retrofit GETs that return the raw feature list and the grouped feature list.
 */
package gable.sto.adacore.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ADAFeatureRetrofit {
    @GET("rest/features/get")
    Call<ResponseBody> getMainFeature();

    @GET("rest/features/get-group")
    Call<ResponseBody> getGroupFeature();
}
