/*
 * Holds the shared string names for preference entries, cached values and stored credentials, so
 * that the code writing a value and the code reading it use the same key.
 */
package gable.sto.adacore.utils;

public class ADAKey {
    public static String KEY_LOGGED_IN = "ada_logged_in";
    public static String KEY_CLIENT_CODE = "ada_client_code";
    public static String KEY_DATABASE_NAME = "ada_database";

    //Chat Socket
    public static String KEY_CHAT_SERVER ="chat_server";
    public static String KEY_CHAT_SERVER_PORT ="chat_server_port";
    public static String KEY_CHAT_DOMAIN ="chat_domain";

    public static String KEEP_SEARCH_KEYWORD="searchKeyword";
    public static String USERNAME="ada-username";
    public static String PASSWORD="ada-password";
    public static String CLIENT_CODE="ada-client";
    public static String KEY_USER_ID="userID";
    public static String KEY_USER_GROUP="userGroup";
    public static String KEY_USER_PASSWORD="password";
    /**
     * Names the SharedPreferences file that DeviceUtils and PathUtils both open in private mode.
     */
    public static String KEY_PREFERENCE="ada_preference";

    public static String KEY_CACHE_SITE_NAME="companySiteName";
    public static String KEY_CACHE_SITE_DETAIL="companySiteDetail";

}
