/*
 * Retrofit calls for room booking: list rooms, search for a room, make an appointment, cancel one,
 * and read the user's reservations.
 */
package gable.sto.adacore.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ADARoomReservationO365Retrofit {

    @GET("rest/booking/get-rooms")
    Call<ResponseBody> getAllRooms();

    /**
     * Overloads getAllRooms with a room_type query. Passing null gives the same request as the
     * no-argument form.
     */
    @GET("rest/booking/get-rooms")
    Call<ResponseBody> getAllRooms(@Query("room_type") String filter);

    @POST("rest/booking/search-room")
    Call<ResponseBody> searchRoomByRoom(@Body RequestBody body);

    /**
     * Uses the same endpoint as searchRoomByRoom. The two differ only in the body the caller
     * builds.
     */
    @POST("rest/booking/search-room")
    Call<ResponseBody> searchRoomByDate(@Body RequestBody body);

    @POST("rest/booking/appointment")
    Call<ResponseBody> appointment(@Body RequestBody body);

    @POST("rest/booking/cancel")
    Call<ResponseBody> cancel(@Body RequestBody body);

    /**
     * This POST takes no body parameter, so Retrofit sends it with an empty body.
     */
    @POST("rest/booking/get-reserved")
    Call<ResponseBody> getRoomReserved();
}
