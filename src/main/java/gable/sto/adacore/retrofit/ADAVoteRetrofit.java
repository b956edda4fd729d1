/*
 * Retrofit calls for votes: the current vote, one vote by an int id in the path, and creating a
 * vote from a caller-built body.
 */
package gable.sto.adacore.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ADAVoteRetrofit {
    @GET("rest/vote/current")
    Call<ResponseBody> getCurrentVote();

    @GET("rest/vote/get/{voteID}")
    Call<ResponseBody> getVoteByID(@Path("voteID") int voteID);

    @POST("rest/vote/add")
    Call<ResponseBody> createVote(@Body RequestBody body);
}
