/*
 * Two Retrofit calls that read the user's settings and write them back with a caller-built body.
 */
package gable.sto.adacore.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ADAUserSettingRetrofit {
    @GET("rest/user/get-setting")
    Call<ResponseBody> getSetting();

    @POST("rest/user/set-setting")
    Call<ResponseBody> setSetting(@Body RequestBody body);
}
