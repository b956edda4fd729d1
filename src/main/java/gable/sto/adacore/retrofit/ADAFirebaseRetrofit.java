/*
 * Retrofit calls that register this Android device with the messaging service, once for a push
 * token and once for VoIP. Both are keyed by user group, user id and device id in the path.
 */
package gable.sto.adacore.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ADAFirebaseRetrofit {
    /**
     * The platform segment is fixed to android. Only the three path values and the caller's body
     * vary.
     */
    @POST("rest/msg-member/register-device/{userGroup}/{userID}/android/{deviceID}")
    Call<ResponseBody> registerFirebaseToken(@Path("userGroup") String userGroup,
                                             @Path("userID") String userID,
                                             @Path("deviceID") String deviceID,
                                             @Body RequestBody body);

    @POST("rest/msg-member/register-voip/{userGroup}/{userID}/android/{deviceID}")
    Call<ResponseBody> registerVoip(@Path("userGroup") String userGroup,
                                    @Path("userID") String userID,
                                    @Path("deviceID") String deviceID,
                                    @Body RequestBody body);
}
