/*
 * Retrofit upload calls that each post a caller-built body to one upload-file URL in form mode and
 * differ in the media type they send. Retrofit keeps the query text fixed in each annotation and
 * appends any @Query values after it.
 */
package gable.sto.adacore.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ADAFileRetrofit {
    @POST("upload-file?uploadType=form")
    Call<ResponseBody> uploadImage(@Body RequestBody body);

    @POST("upload-file?uploadType=form")
    Call<ResponseBody> uploadImageVote(@Body RequestBody body,
                                   @Query("mediaType") String mediaType);

    /**
     * For example, mediaType video and angle 90 give
     * upload-file?uploadType=form&mediaType=video&angle=90. A null angle or mediaType is dropped
     * from the URL.
     */
    @POST("upload-file?uploadType=form")
    Call<ResponseBody> uploadVideo(@Body RequestBody body,
                                   @Query("mediaType") String mediaType,
                                   @Query("angle") String angle);

    @POST("upload-file?uploadType=form")
    Call<ResponseBody> uploadDocument(@Body RequestBody body,
                                      @Query("mediaType") String mediaType);

    /**
     * This call and uploadChatEvent fix the media type in the annotation, so callers pass only the
     * body.
     */
    @POST("upload-file?uploadType=form&mediaType=profilePicture")
    Call<ResponseBody> uploadProfilePicture(@Body RequestBody body);

    @POST("upload-file?uploadType=form&mediaType=chatEvent")
    Call<ResponseBody> uploadChatEvent(@Body RequestBody body);
}
