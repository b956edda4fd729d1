/*
 * Two Retrofit GETs on the same tutorial endpoint, so getTutorial and getAllVersion send identical
 * requests.
 */
package gable.sto.adacore.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ADAVersionRetrofit {
    @GET("rest/features/get-tutorial")
    Call<ResponseBody> getTutorial();

    @GET("rest/features/get-tutorial")
    Call<ResponseBody> getAllVersion();
}
