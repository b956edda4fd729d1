/*
 * Retrofit calls for the shuttle bus: the place list, the station list, and the timetable and live
 * tracking for one place id. Each call returns the raw response body.
 */
package gable.sto.adacore.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ADABusRetrofit {
    @GET("rest/shuttle-bus/get-place")
    Call<ResponseBody> getPlaces();

    /**
     * A null flag drops onlyStartStation from the URL, because Retrofit skips null query values. A
     * non-null flag is sent as true or false.
     */
    @GET("rest/shuttle-bus/get-station")
    Call<ResponseBody> getStations(@Query("onlyStartStation") Boolean isStartStation);

    @GET("rest/shuttle-bus/get-time-table/{placeID}")
    Call<ResponseBody> getTimeTable(@Path("placeID") int placeID);

    @GET("rest/shuttle-bus/tracking/{placeID}")
    Call<ResponseBody> getTracking(@Path("placeID") int placeID);
}
