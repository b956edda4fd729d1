/*
 * Retrofit calls for event registration: the user's own events, one event by id, registering for
 * an event with a request body, and submitting a review.
 */
package gable.sto.adacore.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ADAEventRegisterRetrofit {
    @GET("rest/event-register/my-event")
    Call<ResponseBody> getMyEvent();

    @GET("rest/event-register/get-event/{eventID}")
    Call<ResponseBody> getEventByID(@Path("eventID") String eventID);

    @POST("rest/event-register/register/{eventID}")
    Call<ResponseBody> registerEvent(@Path("eventID") String eventID,
                                     @Body RequestBody body);

    /**
     * This call takes an int member id in its path, where the other calls here take the event id.
     */
    @POST("rest/event-register/review/{memberID}")
    Call<ResponseBody> submitEvent(@Path("memberID") int memberID,
                                   @Body RequestBody body);
}
