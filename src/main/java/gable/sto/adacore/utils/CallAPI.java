package gable.sto.adacore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import gable.sto.adacore.callback.ADAAcceptListener;
import gable.sto.adacore.callback.ADAAdsListener;
import gable.sto.adacore.callback.ADAAdsViewedListener;
import gable.sto.adacore.callback.ADABuildingListener;
import gable.sto.adacore.callback.ADABusRouteListener;
import gable.sto.adacore.callback.ADABusStationListener;
import gable.sto.adacore.callback.ADABusTimeTableListener;
import gable.sto.adacore.callback.ADABusVehicleListener;
import gable.sto.adacore.callback.ADACallback;
import gable.sto.adacore.callback.ADAChatGroupEventListener;
import gable.sto.adacore.callback.ADAChatGroupListener;
import gable.sto.adacore.callback.ADAChatUnReadMessageListener;
import gable.sto.adacore.callback.ADAClientCodeListener;
import gable.sto.adacore.callback.ADAConsentListener;
import gable.sto.adacore.callback.ADAFeatureListener;
import gable.sto.adacore.callback.ADAFindChatGroupByIDListener;
import gable.sto.adacore.callback.ADAFindChatGroupListener;
import gable.sto.adacore.callback.ADAInboxListener;
import gable.sto.adacore.callback.ADAJSONCallback;
import gable.sto.adacore.callback.ADAMeetingRoomListener;
import gable.sto.adacore.callback.ADAMeetingRoomO365Listener;
import gable.sto.adacore.callback.ADAMeetingTimeO365Listener;
import gable.sto.adacore.callback.ADANewsfeedCategoryListener;
import gable.sto.adacore.callback.ADANewsfeedDetailListener;
import gable.sto.adacore.callback.ADANewsfeedListener;
import gable.sto.adacore.callback.ADAPersonalDataListener;
import gable.sto.adacore.callback.ADAQuizPointListener;
import gable.sto.adacore.callback.ADAQuizSetListener;
import gable.sto.adacore.callback.ADAReconnectionListener;
import gable.sto.adacore.callback.ADARoomReserveListener;
import gable.sto.adacore.callback.ADASearchContactListener;
import gable.sto.adacore.callback.ADASuccessListener;
import gable.sto.adacore.callback.ADATranslateListener;
import gable.sto.adacore.callback.ADAUserAgreementListener;
import gable.sto.adacore.callback.ADAUserGroupListener;
import gable.sto.adacore.callback.ADAUserListener;
import gable.sto.adacore.callback.ADAVersionListener;
import gable.sto.adacore.callback.ADAVersionUpdateListener;
import gable.sto.adacore.callback.HandshakeListener;
import gable.sto.adacore.callback.LibSodiumListener;
import gable.sto.adacore.callback.SuccessListener;
import gable.sto.adacore.dao.ADACacheDao;
import gable.sto.adacore.dao.ADAContactUserDao;
import gable.sto.adacore.dao.ADARoomDatabase;
import gable.sto.adacore.db.ADAAcceptConsent;
import gable.sto.adacore.db.ADAAds;
import gable.sto.adacore.db.ADABuilding;
import gable.sto.adacore.db.ADABusRoute;
import gable.sto.adacore.db.ADABusStation;
import gable.sto.adacore.db.ADABusTimeTable;
import gable.sto.adacore.db.ADABusVehicle;
import gable.sto.adacore.db.ADACache;
import gable.sto.adacore.db.ADAChatGroup;
import gable.sto.adacore.db.ADAChatGroupEvent;
import gable.sto.adacore.db.ADAClientCode;
import gable.sto.adacore.db.ADAConsent;
import gable.sto.adacore.db.ADAContactUser;
import gable.sto.adacore.db.ADAFeature;
import gable.sto.adacore.db.ADAInbox;
import gable.sto.adacore.db.ADAMeetingRoom;
import gable.sto.adacore.db.ADAMeetingRoomO365;
import gable.sto.adacore.db.ADAMeetingTimeO365;
import gable.sto.adacore.db.ADANewsfeed;
import gable.sto.adacore.db.ADANewsfeedCategory;
import gable.sto.adacore.db.ADANewsfeedDetail;
import gable.sto.adacore.db.ADAQuiz;
import gable.sto.adacore.db.ADAQuizSet;
import gable.sto.adacore.db.ADARequestAddTracking;
import gable.sto.adacore.db.ADARequestCancelTracking;
import gable.sto.adacore.db.ADARequestUpdateRating;
import gable.sto.adacore.db.ADAReserve;
import gable.sto.adacore.db.ADAUser;
import gable.sto.adacore.db.ADAUserAgreement;
import gable.sto.adacore.db.ADAUserTheme;
import gable.sto.adacore.db.ADAVersion;
import gable.sto.adacore.db.ADAVersionUpdate;
import gable.sto.adacore.db.RequestListTracking;
import gable.sto.adacore.db.RequestUnFavorite;
import gable.sto.adacore.retrofit.ADAAdsRetrofit;
import gable.sto.adacore.retrofit.ADABusRetrofit;
import gable.sto.adacore.retrofit.ADAChatRetrofit;
import gable.sto.adacore.retrofit.ADAClientCodeRetrofit;
import gable.sto.adacore.retrofit.ADAContactRetrofit;
import gable.sto.adacore.retrofit.ADAEventRegisterRetrofit;
import gable.sto.adacore.retrofit.ADAFeatureRetrofit;
import gable.sto.adacore.retrofit.ADAFirebaseRetrofit;
import gable.sto.adacore.retrofit.ADAHolidayRetrofit;
import gable.sto.adacore.retrofit.ADAInboxRetrofit;
import gable.sto.adacore.retrofit.ADAMessengerTrackingRetrofit;
import gable.sto.adacore.retrofit.ADANewsfeedRetrofit;
import gable.sto.adacore.retrofit.ADAQuizRetrofit;
import gable.sto.adacore.retrofit.ADARoomReservationO365Retrofit;
import gable.sto.adacore.retrofit.ADARoomReservationRetrofit;
import gable.sto.adacore.retrofit.ADATranslateRetrofit;
import gable.sto.adacore.retrofit.ADAUserGroupRetrofit;
import gable.sto.adacore.retrofit.ADAUserRetrofit;
import gable.sto.adacore.retrofit.ADAUserSettingRetrofit;
import gable.sto.adacore.retrofit.ADAVersionRetrofit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The app's way to the server. Every method runs its work on a background executor (the request
 * through the Retrofit interfaces, and any Room access), and calls its listener on the main thread.
 * Replies have the form {result, data, pageResult?}: an HTTP error or result false goes to the
 * listener's error method, otherwise data is parsed with Gson into the db classes; an
 * ADAJSONCallback gets the whole JSONObject, result false included, and reads result itself.
 */
public class CallAPI {

    private static final String TAG = "CallAPI";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * Shared by every CallAPI, since ADA objects (and so CallAPI objects) are built all the time;
     * each CallAPI only adds its header interceptor on top of it.
     */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private Context context;
    private String DEVICE_ID;
    private String CLIENT_CODE;
    private ADALanguage adaLanguage;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();
    private Retrofit retrofit;
    private String retrofitBaseURL;

    /**
     * Work for the executor; whatever it throws goes to the error side of the listener.
     */
    private interface Job {
        void run() throws Exception;
    }

    /**
     * Receives the exception of a failed job, on the main thread.
     */
    private interface Failure {
        void onError(Exception e);
    }

    /**
     * Builds the Retrofit call of a job; it runs on the executor, as reading the base URL and the
     * user may touch preferences and Room.
     */
    private interface CallMaker {
        Call<ResponseBody> make() throws Exception;
    }

    /**
     * Receives a list read from the cache, on the executor.
     */
    private interface CacheReceiver<T> {
        void onCache(List<T> list);
    }

    /**
     * Cheap to build: nothing is read or connected until a method is called.
     *
     * @param clientCode the client code known when ADA was built; the preferences win at each
     *                   call, since login stores the code after this object is built
     */
    public CallAPI(Context context, String deviceID, String clientCode, ADALanguage adaLanguage) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.DEVICE_ID = deviceID;
        this.CLIENT_CODE = clientCode;
        this.adaLanguage = adaLanguage != null ? adaLanguage : ADALanguage.ENGLISH;
    }

    // ---------------------------------------------------------------------------------------------
    // Plumbing
    // ---------------------------------------------------------------------------------------------

    private SharedPreferences preferences() {
        return context.getSharedPreferences(ADAKey.KEY_PREFERENCE, Context.MODE_PRIVATE);
    }

    private String getClientCode() {
        String clientCode = preferences().getString(ADAKey.CLIENT_CODE, CLIENT_CODE);
        return clientCode != null ? clientCode : "";
    }

    private ADARoomDatabase database() {
        return ADARoomDatabase.getDatabase(context);
    }

    /**
     * The logged-in user from Room, or null.
     */
    private ADAUser currentUser() {
        return database().adaUserDao().getADAUser();
    }

    private ADAUser requireUser() throws Exception {
        ADAUser user = currentUser();
        if (user == null) {
            throw new Exception("User is not logged in");
        }
        return user;
    }

    /**
     * The Retrofit service on the base URL as it stands now: setServiceHost (and the "ada.server"
     * setting) can change it after this object is built, so PathUtils is read at every call and
     * Retrofit is rebuilt when the URL changed.
     */
    private synchronized <T> T api(Class<T> service) {
        new PathUtils(context);
        String baseURL = PathUtils.BASE_URL;
        if (retrofit == null || !baseURL.equals(retrofitBaseURL)) {
            OkHttpClient client = BASE_CLIENT.newBuilder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header(ADAKey.CLIENT_CODE, getClientCode())
                            .header("udid", DEVICE_ID != null ? DEVICE_ID : "")
                            .header("ada-language", adaLanguage.getValue())
                            .build()))
                    .build();
            retrofit = new Retrofit.Builder().baseUrl(baseURL).client(client).build();
            retrofitBaseURL = baseURL;
        }
        return retrofit.create(service);
    }

    private void main(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Runs the job on the executor; an exception is logged and, when failure is given, passed to it
     * on the main thread.
     */
    private void background(final Job job, final Failure failure) {
        EXECUTOR.execute(() -> {
            try {
                job.run();
            } catch (final Exception e) {
                Log.e(TAG, "request failed: " + e.getMessage(), e);
                if (failure != null) {
                    main(() -> failure.onError(e));
                }
            }
        });
    }

    /**
     * Runs the call and returns the reply envelope. A non-2xx status throws
     * "HTTP code: message", a reply with result false throws its message.
     */
    private JSONObject execute(Call<ResponseBody> call) throws Exception {
        return execute(call, false);
    }

    /**
     * As execute(call), but with falseResult a reply with result false is returned too.
     */
    private JSONObject execute(Call<ResponseBody> call, boolean falseResult) throws Exception {
        Response<ResponseBody> response = call.execute();
        ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
        String text = body != null ? body.string() : "";
        JSONObject json = null;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            json = null;
        }
        if (!response.isSuccessful()) {
            String message = json != null && json.has("message") ? json.optString("message") : response.message();
            throw new Exception("HTTP " + response.code() + ": " + message);
        }
        if (json == null) {
            throw new Exception("The reply is not a JSON object");
        }
        if (!falseResult && json.has("result") && !json.optBoolean("result")) {
            throw new Exception(json.optString("message", "Request failed"));
        }
        return json;
    }

    /**
     * The data of a reply, with JSON null as null.
     */
    private Object data(JSONObject json) {
        Object data = json.opt("data");
        return data == JSONObject.NULL ? null : data;
    }

    private JSONObject dataObject(JSONObject json) throws Exception {
        Object data = data(json);
        if (!(data instanceof JSONObject)) {
            throw new Exception("The reply has no data");
        }
        return (JSONObject) data;
    }

    /**
     * A JSON array (or its text) as a list of the given class; null gives an empty list.
     */
    private <T> List<T> parseList(Object data, Class<T> type) {
        if (data == null || data == JSONObject.NULL) {
            return new ArrayList<>();
        }
        List<T> list = gson.fromJson(data.toString(), TypeToken.getParameterized(List.class, type).getType());
        return list != null ? list : new ArrayList<T>();
    }

    private <T> T parseObject(Object data, Class<T> type) {
        if (data == null || data == JSONObject.NULL) {
            return null;
        }
        return gson.fromJson(data.toString(), type);
    }

    private RequestBody jsonBody(JSONObject body) {
        return RequestBody.create(JSON_TYPE, body.toString());
    }

    private RequestBody gsonBody(Object body) {
        return RequestBody.create(JSON_TYPE, gson.toJson(body));
    }

    private String formatDate(Date date) {
        return date != null ? new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date) : null;
    }

    /**
     * For ADAJSONCallback methods: the whole reply, with result true or false, goes to the
     * callback.
     */
    private void jsonCall(final CallMaker maker, final ADAJSONCallback callback) {
        background(() -> {
            final JSONObject json = execute(maker.make(), true);
            main(() -> callback.onSuccess(json));
        }, callback::onException);
    }

    /**
     * For SuccessListener methods: only whether the call succeeded matters.
     */
    private void successCall(final CallMaker maker, final SuccessListener listener) {
        background(() -> {
            execute(maker.make());
            main(listener::onSuccess);
        }, listener::onException);
    }

    /**
     * The ada_cache key of a call: the URL path and query below the host.
     */
    private String cachePath(Call<ResponseBody> call) {
        HttpUrl url = call.request().url();
        return url.encodedPath() + (url.encodedQuery() != null ? "?" + url.encodedQuery() : "");
    }

    /**
     * Hands what ada_cache holds for the call's path to the receiver (when given and when there is
     * a cached copy), then runs the call, stores its data under the path and returns it as a list.
     */
    private <T> List<T> cachedList(Call<ResponseBody> call, Class<T> type, CacheReceiver<T> receiver) throws Exception {
        String path = cachePath(call);
        ADACacheDao cacheDao = database().adaCacheDao();
        if (receiver != null) {
            ADACache cache = cacheDao.getCache(path);
            if (cache != null && cache.data != null) {
                try {
                    receiver.onCache(parseList(cache.data, type));
                } catch (Exception e) {
                    Log.w(TAG, "unreadable cache for " + path, e);
                }
            }
        }
        JSONObject json = execute(call);
        Object data = data(json);
        ADACache cache = new ADACache();
        cache.path = path;
        cache.data = data != null ? data.toString() : null;
        cacheDao.insert(cache);
        return parseList(data, type);
    }

    /**
     * Stores a login the way ADA reads it back: the user with login = 1 (the only one), the theme
     * under the client code, and the client code in the preferences.
     */
    private void saveLogin(ADAUser user, String userJSON, ADAUserTheme theme, String clientCode) {
        if (user.userGroup == null) {
            user.userGroup = clientCode;
        }
        if (user.raw == null) {
            user.raw = userJSON;
        }
        user.login = 1;
        ADARoomDatabase database = database();
        database.adaUserDao().logout();
        database.adaUserDao().insert(user);
        if (theme != null) {
            theme.code = clientCode;
            database.adaUserThemeDao().insert(theme);
        }
        CLIENT_CODE = clientCode;
        preferences().edit().putString(ADAKey.CLIENT_CODE, clientCode).apply();
    }

    /**
     * Reads the {user, theme} data of a sign-in reply and stores it; a null client code is taken
     * from the theme, else from the user's group.
     */
    private ADAUser saveLoginReply(JSONObject json, String clientCode) throws Exception {
        JSONObject data = dataObject(json);
        JSONObject userJSON = data.optJSONObject("user");
        if (userJSON == null) {
            throw new Exception("The reply has no user");
        }
        ADAUser user = gson.fromJson(userJSON.toString(), ADAUser.class);
        JSONObject themeJSON = data.optJSONObject("theme");
        ADAUserTheme theme = themeJSON != null ? gson.fromJson(themeJSON.toString(), ADAUserTheme.class) : null;
        if (clientCode == null) {
            clientCode = theme != null && theme.code != null ? theme.code : user.userGroup;
        }
        saveLogin(user, userJSON.toString(), theme, clientCode);
        return user;
    }

    /**
     * The sodium handshake of LibsodiumHelper against PathUtils.URL_HANDSHAKE, with the headers
     * udid (added by the helper) and ada-client.
     */
    private void sodiumHandshake(String clientCode, final Runnable onSuccess, final Failure onFailure) {
        new PathUtils(context);
        Map<String, String> headers = new HashMap<>();
        headers.put(ADAKey.CLIENT_CODE, clientCode != null ? clientCode : "");
        LibsodiumHelper.handshake(PathUtils.URL_HANDSHAKE, DEVICE_ID != null ? DEVICE_ID : "", headers, context, new LibSodiumListener() {
            @Override
            public void onHandshakeSuccess() {
                main(onSuccess);
            }

            @Override
            public void onHandshakeFail(final Exception e) {
                main(() -> onFailure.onError(e));
            }
        });
    }

    /**
     * The cover image fields arrive as file ids; the setters turn them into file URLs.
     */
    private void updateCoverImages(ADAContactUser contact) {
        if (contact != null) {
            contact.setContactCoverImage(contact.contactCoverImage);
            contact.setRecentCoverImage(contact.recentCoverImage);
            contact.setMessageCoverImage(contact.messageConverImage);
            contact.setServiceCoverImage(contact.serviceConverImage);
            contact.setPeopleCoverImage(contact.peopleConverImage);
        }
    }

    private void updateChatGroup(List<ADAChatGroup> groups) {
        for (ADAChatGroup group : groups) {
            updateChatGroupPicture(group);
        }
    }

    /**
     * group_picture arrives as a file id (empty when there is none); chat group pictures are
     * profile pictures.
     */
    private void updateChatGroupPicture(ADAChatGroup group) {
        if (group != null && group.groupPicture != null && !group.groupPicture.isEmpty()) {
            group.updateGroupPicture("profilePicture");
        }
    }

    /**
     * profile_image arrives as a file id; event rooms upload theirs as chatEvent.
     */
    private void updateChatGroupEvent(List<ADAChatGroupEvent> events) {
        for (ADAChatGroupEvent event : events) {
            if (event.profileImage != null && !event.profileImage.isEmpty()) {
                event.updateGroupPicture("chatEvent");
            }
        }
    }

    private void updateAds(List<ADAAds> ads) {
        for (ADAAds item : ads) {
            if (item.imageID != null && !item.imageID.isEmpty()) {
                item.setImageID(item.imageID);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Start, login and session
    // ---------------------------------------------------------------------------------------------

    public void getVersionUpdate(final ADAVersionUpdateListener listener) {
        background(() -> {
            final ADAVersionUpdate update = parseObject(data(execute(api(ADAUserRetrofit.class).getUpdateVersion())), ADAVersionUpdate.class);
            main(() -> listener.onSuccess(update));
        }, listener::onException);
    }

    /**
     * The client code of a login domain; null when the server knows no such domain.
     */
    public void getClientWithUser(final String domain, final ADAUserGroupListener listener) {
        background(() -> {
            Object data = data(execute(api(ADAUserGroupRetrofit.class).getClientWithUser(domain)));
            final String clientCode = data != null ? data.toString() : null;
            main(() -> listener.onSuccess(clientCode));
        }, listener::onException);
    }

    /**
     * Signs in with {userID, password, userGroup} (the keys of ADAKey) and stores the user, the
     * theme, the client code and the username (ada-username, read by ADA); the password is not kept.
     */
    public void loginWithUser(final String username, final String password, final String clientCode, final ADAUserListener listener) {
        background(() -> {
            JSONObject body = new JSONObject()
                    .put(ADAKey.KEY_USER_ID, username)
                    .put(ADAKey.KEY_USER_PASSWORD, password)
                    .put(ADAKey.KEY_USER_GROUP, clientCode);
            final ADAUser user = saveLoginReply(execute(api(ADAUserRetrofit.class).loginWithUser(jsonBody(body))), clientCode);
            preferences().edit()
                    .putString(ADAKey.USERNAME, username)
                    .apply();
            main(() -> listener.onSuccess(user));
        }, listener::onException);
    }

    /**
     * Signs in with a Microsoft access token; the client code comes from the reply.
     */
    public void loginWithToken(final String token, final ADAUserListener listener) {
        background(() -> {
            JSONObject body = new JSONObject().put("token", token);
            final ADAUser user = saveLoginReply(execute(api(ADAUserRetrofit.class).loginWithToken(jsonBody(body))), null);
            main(() -> listener.onSuccess(user));
        }, listener::onException);
    }

    /**
     * Tells the server when someone is logged in, then clears the local session: the login flag,
     * the client code and credentials, the cached replies and the recent contacts. A failed signout
     * on the server is only logged, so the user is never kept logged in locally; with no one logged
     * in this just clears and succeeds.
     */
    public void logout(final SuccessListener listener) {
        background(() -> {
            ADAUser user = currentUser();
            if (user != null) {
                try {
                    execute(api(ADAUserRetrofit.class).logout(DEVICE_ID, user.usid, user.userGroup));
                } catch (Exception e) {
                    Log.w(TAG, "signout failed, logging out locally: " + e.getMessage());
                }
            }
            ADARoomDatabase database = database();
            database.adaUserDao().logout();
            database.adaCacheDao().clearAll();
            database.adaContactUserDao().clearAllContact();
            CLIENT_CODE = null;
            preferences().edit()
                    .remove(ADAKey.CLIENT_CODE)
                    .remove(ADAKey.USERNAME)
                    .remove(ADAKey.PASSWORD)
                    .apply();
            main(listener::onSuccess);
        }, listener::onException);
    }

    /**
     * The sodium handshake with the stored client code.
     */
    public void reconnect(final ADAReconnectionListener listener) {
        sodiumHandshake(getClientCode(), listener::onSuccess, listener::onException);
    }

    public void handshake(String clientCode, final HandshakeListener listener) {
        sodiumHandshake(clientCode, listener::onHandshake, listener::onError);
    }

    /**
     * No request: stores the legacy user (ADAUser JSON), theme (ADAUserTheme JSON) and client code
     * the way login does.
     */
    public void migration(final String stringUser, final String stringTheme, final String nextClientCode, final SuccessListener listener) {
        background(() -> {
            ADAUser user = gson.fromJson(stringUser, ADAUser.class);
            if (user == null) {
                throw new Exception("No user to migrate");
            }
            ADAUserTheme theme = gson.fromJson(stringTheme, ADAUserTheme.class);
            saveLogin(user, stringUser, theme, nextClientCode);
            main(listener::onSuccess);
        }, listener::onException);
    }

    public void validateConsent(final ADAConsentListener listener) {
        background(() -> {
            final ADAConsent consent = parseObject(dataObject(execute(api(ADAUserRetrofit.class).validateConsent())), ADAConsent.class);
            main(() -> listener.onSuccess(consent));
        }, listener::onException);
    }

    /**
     * The reply itself is the ADAAcceptConsent {result, message}.
     */
    public void acceptConsent(final ADAAcceptListener listener) {
        background(() -> {
            final ADAAcceptConsent accept = parseObject(execute(api(ADAUserRetrofit.class).acceptConsent()), ADAAcceptConsent.class);
            main(() -> listener.onSuccess(accept));
        }, listener::onException);
    }

    /**
     * The reply itself is the ADAUserAgreement {result, data}.
     */
    public void getConsent(final ADAUserAgreementListener listener) {
        background(() -> {
            final ADAUserAgreement agreement = parseObject(execute(api(ADAUserRetrofit.class).getConsent()), ADAUserAgreement.class);
            main(() -> listener.onSuccess(agreement));
        }, listener::onException);
    }

    /**
     * There is no analytics library; the screen is only logged.
     */
    public void trackScreenName(String tracker, ADATrackScreen screen) {
        Log.d(TAG, "trackScreenName: " + screen);
    }

    // ---------------------------------------------------------------------------------------------
    // Profile, contacts, inbox, devices
    // ---------------------------------------------------------------------------------------------

    public void getPersonalData(final String userID, final String userGroup, final ADAPersonalDataListener listener) {
        background(() -> {
            final ADAContactUser contact = parseObject(data(execute(api(ADAUserRetrofit.class).getPersonalData(userGroup, userID))), ADAContactUser.class);
            updateCoverImages(contact);
            main(() -> listener.onSuccess(contact));
        }, listener::onException);
    }

    /**
     * The personal data of the logged-in user (read from Room).
     */
    public void getPersonalData(final ADAPersonalDataListener listener) {
        background(() -> {
            ADAUser user = requireUser();
            final ADAContactUser contact = parseObject(data(execute(api(ADAUserRetrofit.class).getPersonalData(user.userGroup, user.usid))), ADAContactUser.class);
            updateCoverImages(contact);
            main(() -> listener.onSuccess(contact));
        }, listener::onException);
    }

    public void getAllPhonebook(final ADAJSONCallback listener) {
        jsonCall(() -> api(ADAContactRetrofit.class).getAllPhonebook(), listener);
    }

    public void searchContactWithKeyword(final String keyword, final ADASearchContactListener listener) {
        background(() -> {
            final List<ADAContactUser> contacts = parseList(data(execute(api(ADAContactRetrofit.class).searchContactWithKetword(keyword))), ADAContactUser.class);
            for (ADAContactUser contact : contacts) {
                updateCoverImages(contact);
            }
            main(() -> listener.onSuccess(contacts));
        }, listener::onException);
    }

    /**
     * No endpoint: the recent contacts kept in Room (the last 10 by last contact).
     */
    public void getLastContact(final ADASearchContactListener listener) {
        background(() -> {
            List<ADAContactUser> list = database().adaContactUserDao().getAllContact();
            final List<ADAContactUser> contacts = list != null ? list : new ArrayList<ADAContactUser>();
            main(() -> listener.onSuccess(contacts));
        }, listener::onException);
    }

    /**
     * No endpoint: keeps the contact in Room and stamps it with the current time.
     */
    public void updateLastContact(final ADAContactUser user) {
        background(() -> {
            ADAContactUserDao dao = database().adaContactUserDao();
            dao.insert(user);
            dao.updateLastContact(user.id, new Date());
        }, null);
    }

    /**
     * No endpoint matches the removal, so it clears the recent contacts kept in Room.
     */
    public void removeAllRecentContact(final ADACallback listener) {
        background(() -> {
            database().adaContactUserDao().clearAllContact();
            main(listener::onSuccess);
        }, listener::onException);
    }

    public void getInbox(final ADAInboxListener listener) {
        background(() -> {
            final List<ADAInbox> inboxes = parseList(data(execute(api(ADAInboxRetrofit.class).getInbox())), ADAInbox.class);
            for (ADAInbox inbox : inboxes) {
                inbox.updateAllPath(inbox.imageID, inbox.fileID);
            }
            main(() -> listener.onSuccess(inboxes));
        }, listener::onException);
    }

    public void sendUserSetting(final JSONObject setting, final ADAJSONCallback listener) {
        jsonCall(() -> api(ADAUserSettingRetrofit.class).setSetting(jsonBody(setting)), listener);
    }

    /**
     * code = the user's group, user = the user's usid; a missing count is 0.
     */
    public void getChatUnReadMessage(final String userGroup, final String usid, final ADAChatUnReadMessageListener listener) {
        background(() -> {
            final int count = execute(api(ADAChatRetrofit.class).getUnReadMessages(userGroup, usid)).optInt("data", 0);
            main(() -> listener.onSuccess(count));
        }, listener::onException);
    }

    /**
     * Registers the push token for the logged-in user with body {token, lat, lng}; the coordinates
     * are the strings given (empty without a location). Failures are only logged.
     */
    public void registerToken(final String token, final String lat, final String lng) {
        background(() -> {
            ADAUser user = requireUser();
            JSONObject body = new JSONObject().put("token", token).put("lat", lat).put("lng", lng);
            execute(api(ADAFirebaseRetrofit.class).registerFirebaseToken(user.userGroup, user.usid, DEVICE_ID, jsonBody(body)));
        }, null);
    }

    /**
     * Registers the VoIP push token for the logged-in user with body {token}.
     */
    public void registerVoip(final String token, final ADASuccessListener listener) {
        background(() -> {
            ADAUser user = requireUser();
            JSONObject body = new JSONObject().put("token", token);
            execute(api(ADAFirebaseRetrofit.class).registerVoip(user.userGroup, user.usid, DEVICE_ID, jsonBody(body)));
            main(listener::onSuccess);
        }, e -> listener.onFail());
    }

    public void getMainFeature(final ADAFeatureListener listener) {
        background(() -> {
            final List<ADAFeature> features = cachedList(api(ADAFeatureRetrofit.class).getMainFeature(), ADAFeature.class,
                    cached -> main(() -> listener.onCache(cached)));
            main(() -> listener.onSuccess(features));
        }, listener::onException);
    }

    public void getAllVersion(final ADAVersionListener listener) {
        background(() -> {
            final List<ADAVersion> versions = parseList(data(execute(api(ADAVersionRetrofit.class).getAllVersion())), ADAVersion.class);
            main(() -> listener.onSuccess(versions));
        }, listener::onError);
    }

    /**
     * The header files need (file?id=...): the client code, as ADA.getGlideUrl sends it.
     */
    public Map<String, String> getVideoHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put(ADAKey.CLIENT_CODE, getClientCode());
        return headers;
    }

    // ---------------------------------------------------------------------------------------------
    // Home: news feed, ads, holidays, translation
    // ---------------------------------------------------------------------------------------------

    public void getNewsfeedCategory(final ADANewsfeedCategoryListener listener) {
        background(() -> {
            final List<ADANewsfeedCategory> categories = cachedList(api(ADANewsfeedRetrofit.class).getNewsFeed(), ADANewsfeedCategory.class,
                    cached -> main(() -> listener.onCache(cached)));
            main(() -> listener.onSuccess(categories));
        }, listener::onException);
    }

    /**
     * The news of a category (site_id / seq) for a "yyyy-MM" period, or all periods when null.
     * The two Booleans are left open by the code: the first one (true on the home screen) asks for
     * the cached list through onCache before the fresh one, the second one (true for the home
     * event calendar) is sent as time = 1, "from now on", else time = 0. The reply is cached
     * either way.
     */
    public void getNewsfeedList(final ADANewsfeedCategory category, final String period, final boolean cache,
                                final ADANewsfeedListener listener, final boolean upcoming) {
        background(() -> {
            Call<ResponseBody> call = api(ADANewsfeedRetrofit.class).getNewsFeedList(category.siteID, category.seq, period, upcoming ? 1 : 0);
            CacheReceiver<ADANewsfeed> receiver = cache ? cached -> main(() -> listener.onCache(cached)) : null;
            final List<ADANewsfeed> news = cachedList(call, ADANewsfeed.class, receiver);
            main(() -> listener.onSuccess(news));
        }, listener::onException);
    }

    public void getNewsfeedDetail(final ADANewsfeed newsfeed, final ADANewsfeedDetailListener listener) {
        background(() -> {
            Call<ResponseBody> call = api(ADANewsfeedRetrofit.class).getNewsFeedDetail(newsfeed.cateID, newsfeed.docNo);
            final List<ADANewsfeedDetail> details = cachedList(call, ADANewsfeedDetail.class,
                    cached -> main(() -> listener.onCache(cached)));
            main(() -> listener.onSuccess(details));
        }, listener::onException);
    }

    /**
     * Body {key, text, target: "th"|"en"}; data is the translated text.
     */
    public void translate(final String key, final String text, final ADATranslateListener listener, final ADALanguage target) {
        background(() -> {
            JSONObject body = new JSONObject()
                    .put("key", key)
                    .put("text", text)
                    .put("target", (target != null ? target : adaLanguage).getValue());
            Object data = data(execute(api(ADATranslateRetrofit.class).translate(jsonBody(body))));
            if (data == null) {
                throw new Exception("No translation");
            }
            final String translation = data.toString();
            main(() -> listener.onSuccess(translation));
        }, listener::onException);
    }

    public void getAllHoliday(final ADAJSONCallback listener) {
        jsonCall(() -> api(ADAHolidayRetrofit.class).getAllHoliday(), listener);
    }

    public void getNextHoliday(final ADAJSONCallback listener) {
        jsonCall(() -> api(ADAHolidayRetrofit.class).getNextHoliday(), listener);
    }

    public void getAdvertise(final ADAAdsListener listener) {
        background(() -> {
            final List<ADAAds> ads = cachedList(api(ADAAdsRetrofit.class).getAdvertise(), ADAAds.class, cached -> {
                updateAds(cached);
                main(() -> listener.onCache(cached));
            });
            updateAds(ads);
            main(() -> listener.onSuccess(ads));
        }, listener::onException);
    }

    /**
     * Succeeds with data when it is a Boolean, else with true.
     */
    public void markAsViewed(final int adsID, final ADAAdsViewedListener listener) {
        background(() -> {
            Object data = data(execute(api(ADAAdsRetrofit.class).markAsViewed(adsID)));
            final Boolean viewed = data instanceof Boolean ? (Boolean) data : Boolean.TRUE;
            main(() -> listener.onSuccess(viewed));
        }, listener::onException);
    }

    // ---------------------------------------------------------------------------------------------
    // Chat
    // ---------------------------------------------------------------------------------------------

    public void getBotRoom(final ADAChatGroupEventListener listener) {
        background(() -> {
            final List<ADAChatGroupEvent> events = cachedList(api(ADAChatRetrofit.class).getBotRoom(), ADAChatGroupEvent.class, cached -> {
                updateChatGroupEvent(cached);
                main(() -> listener.onCache(cached));
            });
            updateChatGroupEvent(events);
            main(() -> listener.onSuccess(events));
        }, listener::onException);
    }

    /**
     * No endpoint looks a room up by id: this reads the logged-in user's related rooms and keeps
     * the ones with the given id (an empty list when there is none).
     */
    public void findChatRoomByID(final ADAFindChatGroupByIDListener listener, final int roomID) {
        background(() -> {
            ADAUser user = requireUser();
            List<ADAChatGroup> groups = parseList(data(execute(api(ADAChatRetrofit.class).getChatGroup(user.userGroup, user.usid))), ADAChatGroup.class);
            final List<ADAChatGroup> found = new ArrayList<>();
            for (ADAChatGroup group : groups) {
                if (group.id == roomID) {
                    found.add(group);
                }
            }
            updateChatGroup(found);
            main(() -> listener.onSuccess(found));
        }, listener::onException);
    }

    /**
     * The private room of the logged-in user (member1/group1) and the contact (member2/group2);
     * null when they have none yet.
     */
    public void findChatRoom(final ADAContactUser contact, final ADAFindChatGroupListener listener) {
        background(() -> {
            ADAUser user = requireUser();
            final ADAChatGroup group = parseObject(data(execute(api(ADAChatRetrofit.class)
                    .createPrivateChat(user.usid, user.userGroup, contact.userID, contact.userGroup))), ADAChatGroup.class);
            updateChatGroupPicture(group);
            main(() -> listener.onSuccess(group));
        }, listener::onException);
    }

    /**
     * Creates the private room through get-room-member (its body decides the action) with body
     * {group_type: 1, members: [{user_id, user_group}]}. A create is not cached, so onCache is not
     * called.
     */
    public void createPrivateChat(final ADAContactUser contact, final ADAChatGroupListener listener) {
        background(() -> {
            ADAUser user = requireUser();
            JSONObject member = new JSONObject().put("user_id", contact.userID).put("user_group", contact.userGroup);
            JSONObject body = new JSONObject().put("group_type", 1).put("members", new JSONArray().put(member));
            Object data = data(execute(api(ADAChatRetrofit.class).createGroupChat(user.userGroup, user.usid, jsonBody(body))));
            final List<ADAChatGroup> groups;
            if (data instanceof JSONObject) {
                groups = new ArrayList<>();
                groups.add(parseObject(data, ADAChatGroup.class));
            } else {
                groups = parseList(data, ADAChatGroup.class);
            }
            updateChatGroup(groups);
            main(() -> listener.onSuccess(groups));
        }, listener::onException);
    }

    /**
     * Joins the event's room with body {room_id}; data is the room (or null).
     */
    public void joinEventRoom(final ADAChatGroupEvent event, final ADAFindChatGroupListener listener) {
        background(() -> {
            JSONObject body = new JSONObject().put("room_id", event.roomID);
            final ADAChatGroup group = parseObject(data(execute(api(ADAChatRetrofit.class).joinEvent(event.eventID, jsonBody(body)))), ADAChatGroup.class);
            if (group != null) {
                updateChatGroupPicture(group);
                group.event = event;
            }
            main(() -> listener.onSuccess(group));
        }, listener::onException);
    }

    /**
     * No endpoint matches exactly: reads the event rooms and picks the event's room (room_id),
     * with the event attached; an error when it is not there.
     */
    public void findChatBotRoom(final ADAChatGroupEvent event, final ADAFindChatGroupListener listener) {
        background(() -> {
            List<ADAChatGroup> groups = parseList(data(execute(api(ADAChatRetrofit.class).getEventRoom())), ADAChatGroup.class);
            ADAChatGroup found = null;
            for (ADAChatGroup group : groups) {
                if (group.id == event.roomID) {
                    found = group;
                    break;
                }
            }
            if (found == null) {
                throw new Exception("Room not found");
            }
            updateChatGroupPicture(found);
            found.event = event;
            final ADAChatGroup room = found;
            main(() -> listener.onSuccess(room));
        }, listener::onException);
    }

    /**
     * Sends only what is set: {group_name} and/or {group_desc}. Failures are only logged.
     */
    public void updateChatGroup(final ADAChatGroup group) {
        background(() -> {
            JSONObject body = new JSONObject();
            if (group.groupName != null) {
                body.put("group_name", group.groupName);
            }
            if (group.groupDesc != null) {
                body.put("group_desc", group.groupDesc);
            }
            execute(api(ADAChatRetrofit.class).updateChatRoom(group.id, jsonBody(body)));
        }, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Services: events, quiz, shuttle bus
    // ---------------------------------------------------------------------------------------------

    public void getAllClientCode(final ADAClientCodeListener listener) {
        background(() -> {
            final List<ADAClientCode> codes = parseList(data(execute(api(ADAClientCodeRetrofit.class).getAllCleintCode())), ADAClientCode.class);
            main(() -> listener.onSuccess(codes));
        }, listener::onException);
    }

    public void getMyEvent(final ADAJSONCallback listener) {
        jsonCall(() -> api(ADAEventRegisterRetrofit.class).getMyEvent(), listener);
    }

    public void getEventByID(final String eventID, final ADAJSONCallback listener) {
        jsonCall(() -> api(ADAEventRegisterRetrofit.class).getEventByID(eventID), listener);
    }

    /**
     * Registers with body {lat, lng}.
     */
    public void sendEventRegister(final String eventID, final double lat, final double lng, final ADAJSONCallback listener) {
        jsonCall(() -> api(ADAEventRegisterRetrofit.class).registerEvent(eventID, jsonBody(new JSONObject().put("lat", lat).put("lng", lng))), listener);
    }

    public void submitEvent(final int memberID, final JSONObject review, final SuccessListener listener) {
        successCall(() -> api(ADAEventRegisterRetrofit.class).submitEvent(memberID, jsonBody(review)), listener);
    }

    /**
     * The states are joined with "," (e.g. "S,N"), and left out when there are none. The first
     * list holds every set returned, the second the sets the user has not answered.
     */
    public void getQuizSetByState(final ADAQuizSetListener listener, final QuizVoteState... states) {
        background(() -> {
            StringBuilder state = new StringBuilder();
            if (states != null) {
                for (QuizVoteState quizVoteState : states) {
                    state.append(state.length() > 0 ? "," : "").append(quizVoteState);
                }
            }
            final List<ADAQuizSet> quizSets = parseList(data(execute(api(ADAQuizRetrofit.class)
                    .getQuizSetByState(state.length() > 0 ? state.toString() : null))), ADAQuizSet.class);
            final List<ADAQuizSet> notAnswered = new ArrayList<>();
            for (ADAQuizSet quizSet : quizSets) {
                if (quizSet.quizImage != null && !quizSet.quizImage.isEmpty()) {
                    quizSet.setImageID(quizSet.quizImage);
                }
                if (!Boolean.TRUE.equals(quizSet.answered)) {
                    notAnswered.add(quizSet);
                }
            }
            main(() -> listener.onSuccess(quizSets, notAnswered));
        }, listener::onException);
    }

    /**
     * Asks for the user's own result (ownPoint=true); data {answered, point, winners}. The set's
     * answered flag is updated too, as the quiz list reads it.
     */
    public void getQuizPoint(final ADAQuizSet quizSet, final ADAQuizPointListener listener) {
        background(() -> {
            JSONObject data = dataObject(execute(api(ADAQuizRetrofit.class).getQuizPoint(quizSet.id, true)));
            final Boolean answered = data.optBoolean("answered", false);
            final int point = data.optInt("point", 0);
            final List<ADAContactUser> winners = parseList(data.opt("winners"), ADAContactUser.class);
            quizSet.answered = answered;
            main(() -> listener.answered(answered, point, winners));
        }, listener::onError);
    }

    /**
     * Sends {questions_set_id, answers: [{questions_id, questions_choice_id}]}, one entry per choice
     * in each ADAQuiz.answers (a JSON array of choice ids). On success the set is marked answered.
     */
    public void QuizSendAnswers(final ADAQuizSet quizSet, final ADASuccessListener listener) {
        background(() -> {
            JSONArray answers = new JSONArray();
            if (quizSet.quizList != null) {
                for (ADAQuiz quiz : quizSet.quizList) {
                    if (quiz.answers != null) {
                        JSONArray choices = new JSONArray(quiz.answers);
                        for (int i = 0; i < choices.length(); i++) {
                            answers.put(new JSONObject()
                                    .put("questions_id", quiz.id)
                                    .put("questions_choice_id", choices.getInt(i)));
                        }
                    }
                }
            }
            JSONObject body = new JSONObject().put("questions_set_id", quizSet.id).put("answers", answers);
            execute(api(ADAQuizRetrofit.class).quizSendAnswers(jsonBody(body)));
            quizSet.answered = true;
            main(listener::onSuccess);
        }, e -> listener.onFail());
    }

    public void getBusStation(final boolean onlyStartStation, final ADABusStationListener listener) {
        background(() -> {
            final List<ADABusStation> stations = parseList(data(execute(api(ADABusRetrofit.class).getStations(onlyStartStation))), ADABusStation.class);
            main(() -> listener.onSuccess(stations));
        }, listener::onException);
    }

    /**
     * The routes that start at the station. Each place carries its driver object; the start and
     * end stations are filled by id from listStation, or from the route's own names when the list
     * (still null before the start stations arrive) does not hold them.
     */
    public void getBusPlace(final ADABusStation station, final List<ADABusStation> listStation, final ADABusRouteListener listener) {
        background(() -> {
            Object data = data(execute(api(ADABusRetrofit.class).getPlaces()));
            JSONArray places = data instanceof JSONArray ? (JSONArray) data : new JSONArray();
            final List<ADABusRoute> routes = new ArrayList<>();
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                JSONObject driver = place.optJSONObject("driver");
                place.remove("driver");
                ADABusRoute route = gson.fromJson(place.toString(), ADABusRoute.class);
                if (station != null && route.startStationID != station.id) {
                    continue;
                }
                route.driver = driver;
                route.startStation = findStation(listStation, route.startStationID, route.startName);
                route.endStation = findStation(listStation, route.endStationID, route.endName);
                routes.add(route);
            }
            main(() -> listener.onSuccess(routes));
        }, listener::onException);
    }

    private ADABusStation findStation(List<ADABusStation> stations, int id, String name) {
        if (stations != null) {
            for (ADABusStation station : stations) {
                if (station.id == id) {
                    return station;
                }
            }
        }
        ADABusStation station = new ADABusStation();
        station.id = id;
        station.name = name;
        return station;
    }

    /**
     * The place id is the route id.
     */
    public void getBusTimeTable(final ADABusRoute route, final ADABusTimeTableListener listener) {
        background(() -> {
            final List<ADABusTimeTable> timeTable = parseList(data(execute(api(ADABusRetrofit.class).getTimeTable(route.id))), ADABusTimeTable.class);
            main(() -> listener.onSuccess(timeTable));
        }, listener::onException);
    }

    public void getBusTracking(final ADABusRoute route, final ADABusVehicleListener listener) {
        background(() -> {
            final ADABusVehicle vehicle = parseObject(data(execute(api(ADABusRetrofit.class).getTracking(route.id))), ADABusVehicle.class);
            main(() -> listener.onSuccess(vehicle));
        }, listener::onException);
    }

    // ---------------------------------------------------------------------------------------------
    // Office 365 rooms
    // ---------------------------------------------------------------------------------------------

    public void getRoomO365(final ADAMeetingRoomO365Listener listener) {
        background(() -> {
            final List<ADAMeetingRoomO365> rooms = parseList(data(execute(api(ADARoomReservationO365Retrofit.class).getAllRooms())), ADAMeetingRoomO365.class);
            main(() -> listener.onSuccess(rooms));
        }, listener::onException);
    }

    public void getRoomO365Reserved(final ADAMeetingRoomO365Listener listener) {
        background(() -> {
            final List<ADAMeetingRoomO365> rooms = parseList(data(execute(api(ADARoomReservationO365Retrofit.class).getRoomReserved())), ADAMeetingRoomO365.class);
            main(() -> listener.onSuccess(rooms));
        }, listener::onException);
    }

    public void searchRoomO365ByDate(final JSONObject params, final ADAMeetingRoomO365Listener listener) {
        background(() -> {
            final List<ADAMeetingRoomO365> rooms = parseList(data(execute(api(ADARoomReservationO365Retrofit.class).searchRoomByDate(jsonBody(params)))), ADAMeetingRoomO365.class);
            main(() -> listener.onSuccess(rooms));
        }, listener::onException);
    }

    public void searchRoomO365ByRoom(final JSONObject params, final ADAMeetingTimeO365Listener listener) {
        background(() -> {
            final List<ADAMeetingTimeO365> times = parseList(data(execute(api(ADARoomReservationO365Retrofit.class).searchRoomByRoom(jsonBody(params)))), ADAMeetingTimeO365.class);
            main(() -> listener.onSuccess(times));
        }, listener::onException);
    }

    public void roomO365Appointment(final JSONObject appointment, final SuccessListener listener) {
        successCall(() -> api(ADARoomReservationO365Retrofit.class).appointment(jsonBody(appointment)), listener);
    }

    /**
     * The body is the reservation record itself (Gson), whose id names the booking.
     */
    public void roomO365Cancel(final ADAMeetingRoomO365 room, final SuccessListener listener) {
        successCall(() -> {
            if (room == null) {
                throw new Exception("No reservation to cancel");
            }
            return api(ADARoomReservationO365Retrofit.class).cancel(gsonBody(room));
        }, listener);
    }

    // ---------------------------------------------------------------------------------------------
    // Exchange rooms (ui/services/room_reservation); dates are sent as "yyyy-MM-dd HH:mm"
    // ---------------------------------------------------------------------------------------------

    public void getReservationBuilding(final ADABuildingListener listener) {
        background(() -> {
            final List<ADABuilding> buildings = parseList(data(execute(api(ADARoomReservationRetrofit.class).getBuilding())), ADABuilding.class);
            main(() -> listener.onSuccess(buildings));
        }, listener::onException);
    }

    /**
     * Body {beginTime, endTime, buildings: [id], checkReserved}; data {rooms, roomShowHides}.
     */
    public void searchReservationRoom(final Date begin, final Date end, final List<ADABuilding> buildings, final boolean checkReserved,
                                      final ADAMeetingRoomListener listener) {
        background(() -> {
            JSONArray buildingIDs = new JSONArray();
            if (buildings != null) {
                for (ADABuilding building : buildings) {
                    buildingIDs.put(building.id);
                }
            }
            JSONObject body = new JSONObject()
                    .put("beginTime", formatDate(begin))
                    .put("endTime", formatDate(end))
                    .put("buildings", buildingIDs)
                    .put("checkReserved", checkReserved);
            JSONObject data = dataObject(execute(api(ADARoomReservationRetrofit.class).searchReservationRoom(jsonBody(body))));
            final List<ADAMeetingRoom> rooms = parseList(data.opt("rooms"), ADAMeetingRoom.class);
            final List<ADAMeetingRoom> roomShowHides = parseList(data.opt("roomShowHides"), ADAMeetingRoom.class);
            main(() -> listener.onSuccess(rooms, roomShowHides));
        }, listener::onException);
    }

    /**
     * Body {beginTime, endTime, isOwner}.
     */
    public void getRoomReservation(final Date begin, final Date end, final boolean isOwner, final ADARoomReserveListener listener) {
        background(() -> {
            JSONObject body = new JSONObject()
                    .put("beginTime", formatDate(begin))
                    .put("endTime", formatDate(end))
                    .put("isOwner", isOwner);
            final List<ADAReserve> reserves = parseList(data(execute(api(ADARoomReservationRetrofit.class).getRoomReservation(jsonBody(body)))), ADAReserve.class);
            main(() -> listener.onSuccess(reserves));
        }, listener::onException);
    }

    /**
     * The booking body: the reservation's roomID, times, title, detail and reserveBy, the EWS
     * credentials, the attendees, and cancelDetail when cancelling. The room is sent by id only, as
     * its reserve list may lead back to this reservation.
     */
    private RequestBody reservationBody(ADAReserve reserve, String email, String password, List<ADAContactUser> attendees,
                                        String cancelDetail) {
        JsonObject body = new JsonObject();
        if (reserve != null) {
            if (reserve.meetingRoom != null) {
                body.addProperty("roomID", reserve.meetingRoom.roomID);
            }
            body.addProperty("beginTime", reserve.beginTime);
            body.addProperty("endTime", reserve.endTime);
            body.addProperty("usedTitle", reserve.usedTitle);
            body.addProperty("usedDetail", reserve.usedDetail);
            body.add("reserveBy", gson.toJsonTree(reserve.reserveBy));
        }
        body.addProperty("email", email);
        body.addProperty("password", password);
        body.add("attendees", gson.toJsonTree(attendees != null ? attendees : new ArrayList<ADAContactUser>()));
        if (cancelDetail != null) {
            body.addProperty("cancelDetail", cancelDetail);
        }
        return RequestBody.create(JSON_TYPE, gson.toJson(body));
    }

    public void bookingMeetingRoom(final ADAReserve reserve, final String email, final String password, final List<ADAContactUser> attendees,
                                   final ADAJSONCallback listener) {
        jsonCall(() -> api(ADARoomReservationRetrofit.class).bookingReservation(reservationBody(reserve, email, password, attendees, null)), listener);
    }

    public void updateMeetingRoom(final ADAReserve reserve, final String email, final String password, final List<ADAContactUser> attendees,
                                  final ADAJSONCallback listener) {
        jsonCall(() -> api(ADARoomReservationRetrofit.class).updateRoomReservation(reservationBody(reserve, email, password, attendees, null)), listener);
    }

    public void cancelMeetingRoom(final String cancelDetail, final ADAReserve reserve, final String email, final String password,
                                  final List<ADAContactUser> attendees, final ADAJSONCallback listener) {
        jsonCall(() -> api(ADARoomReservationRetrofit.class).cancelReservation(reservationBody(reserve, email, password, attendees, cancelDetail)), listener);
    }

    /**
     * Body {email, password}.
     */
    public void verifyEWS(final String email, final String password, final ADAJSONCallback listener) {
        jsonCall(() -> api(ADARoomReservationRetrofit.class).verifyEWS(jsonBody(new JSONObject().put("email", email).put("password", password))), listener);
    }

    // ---------------------------------------------------------------------------------------------
    // Messenger tracking: bodies are the request classes (Gson), replies go to the callback whole
    // ---------------------------------------------------------------------------------------------

    public void getListTracking(final RequestListTracking request, final ADAJSONCallback listener) {
        jsonCall(() -> api(ADAMessengerTrackingRetrofit.class).getListTracking(gsonBody(request)), listener);
    }

    public void getListFavoriteTemplate(final RequestListTracking request, final ADAJSONCallback listener) {
        jsonCall(() -> api(ADAMessengerTrackingRetrofit.class).getListFavoriteTemplate(gsonBody(request)), listener);
    }

    public void getTrackingDetail(final int id, final ADAJSONCallback listener) {
        jsonCall(() -> api(ADAMessengerTrackingRetrofit.class).getTrackingDetail(id), listener);
    }

    public void getFavoriteTemplateDetail(final int id, final ADAJSONCallback listener) {
        jsonCall(() -> api(ADAMessengerTrackingRetrofit.class).getFavoriteTemplateDetail(id), listener);
    }

    public void cancelTrackingRequest(final ADARequestCancelTracking request, final ADAJSONCallback listener) {
        jsonCall(() -> api(ADAMessengerTrackingRetrofit.class).cancelTrackingRequest(gsonBody(request)), listener);
    }

    public void updateRating(final ADARequestUpdateRating request, final ADAJSONCallback listener) {
        jsonCall(() -> api(ADAMessengerTrackingRetrofit.class).updateRatingTask(gsonBody(request)), listener);
    }

    public void unFavorite(final RequestUnFavorite request, final ADAJSONCallback listener) {
        jsonCall(() -> api(ADAMessengerTrackingRetrofit.class).unFavorite(gsonBody(request)), listener);
    }

    public void requestAddTracking(final ADARequestAddTracking request, final ADAJSONCallback listener) {
        jsonCall(() -> api(ADAMessengerTrackingRetrofit.class).requestAddTracking(gsonBody(request)), listener);
    }

    public void updateTrackingRequest(final ADARequestAddTracking request, final ADAJSONCallback listener) {
        jsonCall(() -> api(ADAMessengerTrackingRetrofit.class).updateTrackingRequest(gsonBody(request)), listener);
    }
}
