/*
 * A single Retrofit POST that sends a caller-built body to the proxy preview endpoint and returns
 * the raw reply.
 */
package gable.sto.adacore.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ADAImageRetrofit {
    @POST("rest/proxy/preview")
    Call<ResponseBody> getUrlPreview(@Body RequestBody body);
}
