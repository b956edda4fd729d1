/*
 * Two Retrofit GETs for stickers: all stickers, and the reward stickers for one group id placed in
 * the path.
 */
package gable.sto.adacore.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ADAStickerRetrofit {
    @GET("rest/sticker/get")
    Call<ResponseBody> getAllSticker();

    @GET("rest/msg-reward-point/get-sticker-by-group/{groupID}")
    Call<ResponseBody> getAllStickerReward(@Path("groupID") String groupID);
}
