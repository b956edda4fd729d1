/*
 * Resolves the server addresses the app talks to and publishes them in static fields. Constructing
 * a PathUtils recomputes every static URL from the stored BASE_DOMAIN and BASE_CONTEXT
 * preferences, so static readers see the built-in defaults until an instance has been created.
 */
package gable.sto.adacore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.URL;

public class PathUtils {
    private Context context;
    private SharedPreferences sp;
    public static String BASE_DOMAIN = "portal.example";
    public static String BASE_URL = "https://" + BASE_DOMAIN + "/ada-saas/";
    public static String BASE_URL_MS = "https://" + BASE_DOMAIN + "/ada-saas/";
    public static String URL_HANDSHAKE = BASE_URL+ "sodium-handshake";
    public static String URL_VOIP_WEBSOCKET = "wss://" + BASE_DOMAIN + "/socket/";

    public PathUtils(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(ADAKey.KEY_PREFERENCE, Context.MODE_PRIVATE);
        BASE_DOMAIN = getBaseDomain();
        BASE_URL = getBaseURL();
        BASE_URL_MS = getBaseURLMS();
        URL_HANDSHAKE = getURLHandShake();
        URL_VOIP_WEBSOCKET = getURLWebSocket();
    }

    public String getBaseDomain(){
        // The server host setting ("ada.server", e.g. "http://127.0.0.1:8080") wins over the stored domain
        if(System.getProperty("ada.server") != null){
            return System.getProperty("ada.server");
        }
        String BASE_DOMAIN = sp.getString("BASE_DOMAIN", "https://"+PathUtils.BASE_DOMAIN);
        try{
            URL url = new URL(BASE_DOMAIN.replaceAll(("https://https://"),"https://"));
            return BASE_DOMAIN.replaceAll(("https://https://"),"https://");
        }catch (Exception e){
            //reset to default
            SharedPreferences.Editor e2 = sp.edit();
            // An unparsable stored value is removed with a synchronous commit before retrying, so
            // the retry reads the default.
            e2.remove("BASE_DOMAIN");
            e2.commit();
            return getBaseDomain();
        }
    }

    public String getBaseURL() {
        Log.d("POM", "getBaseURL: "+getBaseDomain());
        Log.d("POM", "getBaseURL: "+sp.getString("BASE_CONTEXT", "/ada-saas/"));
        return getBaseDomain() + sp.getString("BASE_CONTEXT", "/ada-saas/");
    }

    public String getBaseURLMS() {
        return getBaseDomain() + "/ada-saas/";
    }

    public String getURLHandShake() {
        return getBaseURL() + "sodium-handshake";
    }

    public String getURLWebSocket() {
        return getBaseDomain().replaceAll("http", "ws") + "/socket/";
    }
}
