/*
 * A single Retrofit GET that fetches the inbox as a raw response body.
 */
package gable.sto.adacore.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ADAInboxRetrofit {
    @GET("rest/inbox/get-inbox")
    Call<ResponseBody> getInbox();
}
