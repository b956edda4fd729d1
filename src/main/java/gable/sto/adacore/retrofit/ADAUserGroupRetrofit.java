/*
 * A single Retrofit GET that returns the groups for one user, passed as the user query parameter.
 */
package gable.sto.adacore.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ADAUserGroupRetrofit {
    @GET("rest/user/get-group-by-user")
    Call<ResponseBody> getClientWithUser(@Query("user") String user);
}
