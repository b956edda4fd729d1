/*
 * Retrofit calls for quizzes: fetch quiz sets by active flag or by state, fetch a quiz's result,
 * and submit answers in a caller-built body.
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

public interface ADAQuizRetrofit {
    @GET("rest/quiz/get")
    Call<ResponseBody> getQuizSet(@Query("active") Boolean active);

    @GET("rest/quiz/get-all")
    Call<ResponseBody> getQuizSetByState(@Query("state") String state);

    /**
     * ownPoint is a nullable Boolean. A null value drops it from the URL, and otherwise it is sent
     * as true or false.
     */
    @GET("rest/quiz/get-result/{quizID}")
    Call<ResponseBody> getQuizPoint(@Path("quizID") int quizID,
                                    @Query("ownPoint") Boolean ownPoint);

    @POST("rest/quiz/submit-answers")
    Call<ResponseBody> quizSendAnswers(@Body RequestBody body);
}
