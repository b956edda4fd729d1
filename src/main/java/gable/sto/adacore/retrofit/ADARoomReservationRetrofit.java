/*
 * Retrofit calls for room reservations: buildings, reserved rooms, search, create, edit and
 * cancel, plus a verify call on a separate ews path. Every call except the building list posts a
 * caller-built body.
 */
package gable.sto.adacore.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ADARoomReservationRetrofit {
    @GET("rest/room-reservation/get-buildings")
    Call<ResponseBody> getBuilding();

    @POST("rest/room-reservation/get-reserved")
    Call<ResponseBody> getRoomReservation(@Body RequestBody body);

    @POST("rest/room-reservation/search-room")
    Call<ResponseBody> searchReservationRoom(@Body RequestBody body);

    @POST("rest/room-reservation/create")
    Call<ResponseBody> bookingReservation(@Body RequestBody body);

    @POST("rest/room-reservation/edit")
    Call<ResponseBody> updateRoomReservation(@Body RequestBody body);

    @POST("rest/room-reservation/cancel")
    Call<ResponseBody> cancelReservation(@Body RequestBody body);

    /**
     * This is the only call here under rest/ews rather than rest/room-reservation.
     */
    @POST("rest/ews/verify")
    Call<ResponseBody> verifyEWS(@Body RequestBody body);
}
