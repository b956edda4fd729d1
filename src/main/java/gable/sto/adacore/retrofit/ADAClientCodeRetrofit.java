/*
 * A single Retrofit GET that fetches every client code, resolved against the base URL without the
 * rest prefix.
 */
package gable.sto.adacore.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ADAClientCodeRetrofit {
    @GET("client-all")
    Call<ResponseBody> getAllCleintCode();
}
