/*
 * Retrofit calls for contacts: the full phonebook, and a search by keyword.
 */
package gable.sto.adacore.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ADAContactRetrofit {
    @GET("rest/user/get-all-phonebook")
    Call<ResponseBody> getAllPhonebook();

    /**
     * The request is a form-encoded POST, so the keyword travels in the body as keyword=value
     * rather than in the URL.
     */
    @POST("rest/user/search-contact-new")
    @FormUrlEncoded
    Call<ResponseBody> searchContactWithKetword(@Field("keyword") String keyword);
}
