/*
 * Retrofit calls for the user session and profile: sign in by credentials or token, sign out a
 * device, and load one profile or many. Further calls check and accept consent and read the app
 * version config.
 */
package gable.sto.adacore.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ADAUserRetrofit {
    @POST("rest/user/signin")
    Call<ResponseBody> loginWithUser(@Body RequestBody body);

    @POST("rest/user/signIn-with-token")
    Call<ResponseBody> loginWithToken(@Body RequestBody body);

    /**
     * The path order here is device, user, group, unlike the group-then-user order used elsewhere.
     * All three are strings, so swapped arguments still compile.
     */
    @POST("rest/msg-member/signout/{deviceID}/{userID}/{userGroup}")
    Call<ResponseBody> logout(@Path("deviceID") String deviceID,
                              @Path("userID") String userID,
                              @Path("userGroup") String userGroup);

    @GET("rest/user/profile-new/{group}/{userID}")
    Call<ResponseBody> getPersonalData(@Path("group") String group,
                                       @Path("userID") String userID);

    /**
     * All users go in one users query value, and the caller chooses how they are joined.
     */
    @GET("rest/user/profile-list")
    Call<ResponseBody> getAllMemberList(@Query("users") String users);

    @GET("rest/user/validate-consent")
    Call<ResponseBody> validateConsent();

    /**
     * This call takes no body parameter, so Retrofit posts an empty body.
     */
    @POST("rest/user/accept-consent")
    Call<ResponseBody> acceptConsent();

    @GET("rest/system-config/get-consent")
    Call<ResponseBody> getConsent();

    @GET("rest/system-config/app-version")
    Call<ResponseBody> getUpdateVersion();
}
