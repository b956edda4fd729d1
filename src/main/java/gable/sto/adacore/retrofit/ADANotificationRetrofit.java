/*
 * Retrofit POSTs that switch a room's notification setting for one user and send a push message
 * built by the caller.
 */
package gable.sto.adacore.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ADANotificationRetrofit {
    /**
     * The room id, user group and user id fill the path, and the caller's body is sent as given.
     */
    @POST("rest/msg-group-member/update-by-userid/{roomID}/{userGroup}/{userID}")
    Call<ResponseBody> switchNotification(@Body RequestBody body,
                                          @Path("roomID") int roomID,
                                          @Path("userGroup") String userGroup,
                                          @Path("userID") String userID);

    @POST("rest/pns/send-message")
    Call<ResponseBody> sendPns(@Body RequestBody body);
}
