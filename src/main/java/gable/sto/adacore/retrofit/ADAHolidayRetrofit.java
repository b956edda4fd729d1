/*
 * Two Retrofit GETs for holidays: the full list, and only the next upcoming holiday.
 */
package gable.sto.adacore.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ADAHolidayRetrofit {
    @GET("rest/holiday/get-all-holiday")
    Call<ResponseBody> getAllHoliday();

    @GET("rest/holiday/get-next-holiday")
    Call<ResponseBody> getNextHoliday();
}
