/*
 * Retrofit calls for chat rooms: list a user's rooms, create private, group and event rooms,
 * invite members, answer invites, leave a room, load message history and send while offline. Each
 * method returns a Call that has not run yet, and the caller must execute or enqueue it, then
 * parse and close its ResponseBody. Room, user and event ids go into the path, where Retrofit
 * URL-encodes string values.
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

public interface ADAChatRetrofit {
    @GET("rest/msg-groups/get-related-rooms/{userGroup}/{userID}")
    Call<ResponseBody> getChatGroup(@Path("userGroup") String userGroup,
                                    @Path("userID") String userID);

    @POST("rest/msg-groups/remove-room")
    Call<ResponseBody> deleteChatRoom(@Body RequestBody body);

    @POST("rest/msg-groups/update-room/{roomID}")
    Call<ResponseBody> updateChatRoom(@Path("roomID") int roomID,
                                      @Body RequestBody body);

    @POST("rest/msg-groups/create-event-room")
    Call<ResponseBody> createEventRoom(@Body RequestBody body);

    /**
     * This is sent as a GET. Both members and their groups travel as query parameters, and a null
     * one is left out of the URL.
     */
    @GET("rest/msg-groups/get-private-room-members")
    Call<ResponseBody> createPrivateChat(@Query("member1") String member1,
                                         @Query("group1") String group1,
                                         @Query("member2") String member2,
                                         @Query("group2") String group2);

    @POST("rest/msg-groups/add-room-member/{roomID}")
    Call<ResponseBody> inviteMember(@Path("roomID") String roomID,
                                    @Body RequestBody body);

    @POST("rest/msg-groups/response-invite-in-room/{roomID}/{userGroup}/{userID}")
    Call<ResponseBody> confirmInvitation(@Path("roomID") String roomID,
                                         @Path("userGroup") String userGroup,
                                         @Path("userID") String userID,
                                         @Body RequestBody body);

    /**
     * Uses the same URL and path values as confirmInvitation. The two differ only in the body the
     * caller builds.
     */
    @POST("rest/msg-groups/response-invite-in-room/{roomID}/{userGroup}/{userID}")
    Call<ResponseBody> leaveGroup(@Path("roomID") String roomID,
                                  @Path("userGroup") String userGroup,
                                  @Path("userID") String userID,
                                  @Body RequestBody body);

    @GET("rest/msg-groups/get-bot-room")
    Call<ResponseBody> getBotRoom();

    /**
     * Calls the same endpoint as getMessageLogByMsgID but sends no msgID. It therefore builds the
     * same request as that method given a null msgID.
     */
    @GET("rest/msg-groups/prev-logs-by-msgid/{roomID}")
    Call<ResponseBody> getMessageLog(@Path("roomID") int roomID,
                                     @Query("hostName") String hostName);

    @GET("rest/msg-groups/prev-logs-by-msgid/{roomID}")
    Call<ResponseBody> getMessageLogByMsgID(@Path("roomID") int roomID,
                                            @Query("hostName") String hostName,
                                            @Query("msgID") String msgID);

    /**
     * Posts the caller's body to the get-room-member endpoint, with the user's group and id in the
     * path.
     */
    @POST("rest/msg-groups/get-room-member/{userGroup}/{userID}")
    Call<ResponseBody> createGroupChat(@Path("userGroup") String userGroup,
                                       @Path("userID") String userID,
                                       @Body RequestBody body);

    /**
     * Here the body comes before the room id, unlike updateChatRoom. Retrofit binds each argument
     * by its annotation, so the order matters only to callers.
     */
    @POST("rest/msg-groups/send-offline/{roomID}")
    Call<ResponseBody> sendOffline(@Body RequestBody body, @Path("roomID") int roomID);

    @POST("rest/msg-groups/join-event-room/{eventID}")
    Call<ResponseBody> joinEvent(@Path("eventID") int eventID,
                                 @Body RequestBody body);

    @GET("rest/msg-groups/get-active-event-room")
    Call<ResponseBody> getActiveEventGroup();

    /**
     * Both code and user are query parameters, and a null value leaves its parameter out.
     */
    @GET("rest/msg-groups/get-unread-messages")
    Call<ResponseBody> getUnReadMessages(@Query("code") String code, @Query("user") String user);

    @GET("rest/msg-groups/get-event-room")
    Call<ResponseBody> getEventRoom();
}
