/*
 * Retrofit calls that fetch the site system configuration as categories and send a thought through
 * the mail endpoint with a caller-built body.
 */
package gable.sto.adacore.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ADAThoughtRetrofit {
    @GET("rest/system-config/site")
    Call<ResponseBody> getThoughtCategory();

    @POST("rest/mail/send-binary")
    Call<ResponseBody> sendThought(@Body RequestBody body);
}
