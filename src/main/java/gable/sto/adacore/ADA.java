/*
 * Entry object for the core library. On construction it reads the stored username, password and
 * client code from the ADAKey preferences file, gets a device id and creates the CallAPI service
 * with them. Later methods use that preferences file and the Room database to store the service
 * host and context path, look up the user and the client's theme, repeat the handshake, build
 * Glide requests carrying the client code, and clear or measure the cache directory. getTheme,
 * reconnect and getGlideUrl re-read CLIENT_CODE from preferences while it is still null.
 */
package gable.sto.adacore;

import android.content.Context;
import android.content.SharedPreferences;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import gable.sto.adacore.callback.HandshakeListener;
import gable.sto.adacore.dao.ADARoomDatabase;
import gable.sto.adacore.db.ADAUser;
import gable.sto.adacore.db.ADAUserTheme;
import gable.sto.adacore.utils.ADAKey;
import gable.sto.adacore.utils.ADALanguage;
import gable.sto.adacore.utils.CallAPI;
import gable.sto.adacore.utils.DeviceUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class ADA {

    public String USERNAME;
    public String PASSWORD;
    public String CLIENT_CODE;
    public String DEVICE_ID;
    private Context context;
    private SharedPreferences sharedPreferences;
    public CallAPI service;
    private ADALanguage adaLanguage = ADALanguage.ENGLISH;

    public ADA(Context context){
        this.context = context;
        init();
    }

    public ADA(Context context,ADALanguage adaLanguage) {
        this.context = context;
        this.adaLanguage = adaLanguage;
        init();
    }

    private void init(){
        // With a null context nothing is initialised, so sharedPreferences and service stay null,
        // and only getTheme checks for that.
        if(context!=null) {
            sharedPreferences = context.getSharedPreferences(ADAKey.KEY_PREFERENCE, Context.MODE_PRIVATE);
            DEVICE_ID = DeviceUtils.getDeviceID(context);
            USERNAME = sharedPreferences.getString(ADAKey.USERNAME,null);
            PASSWORD = sharedPreferences.getString(ADAKey.PASSWORD,null);
            CLIENT_CODE = sharedPreferences.getString(ADAKey.CLIENT_CODE,null);
            service = new CallAPI(context,DEVICE_ID,CLIENT_CODE,adaLanguage);
        }
    }

    public void setServiceHost(final String baseDomain, String baseContext) throws MalformedURLException {
        // Throws MalformedURLException if the host is not a valid URL
        new URL(baseDomain);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("BASE_DOMAIN", baseDomain);
        if(baseContext.startsWith("/")){
            baseContext = baseContext.substring(1);
        }
        if(baseContext.endsWith("/")) {
            baseContext = baseContext.substring(0, baseContext.length() - 1);
        }
        // The path is normalised to one leading and one trailing slash, e.g. "api/v1/" and
        // "/api/v1" both become "/api/v1/".
        baseContext = "/" + baseContext + "/";
        editor.putString("BASE_CONTEXT", baseContext);
        editor.apply();
    }

    public ADAUser isUserLogin(){
        return ADARoomDatabase.getDatabase(context).adaUserDao().getADAUser();
    }

    public ADAUserTheme getTheme(){
        if(sharedPreferences!=null){
            if(CLIENT_CODE==null){
                CLIENT_CODE = sharedPreferences.getString(ADAKey.CLIENT_CODE, null);
            }
            return ADARoomDatabase.getDatabase(context).adaUserThemeDao().getTheme(CLIENT_CODE);
        }else{
            return null;
        }
    }

    public void reconnect(final HandshakeListener handshakeListener){
        if(CLIENT_CODE==null){
            CLIENT_CODE = sharedPreferences.getString(ADAKey.CLIENT_CODE, null);
        }
        // The service was created with the client code known at construction, while here the
        // current value is passed to the handshake.
        service.handshake(CLIENT_CODE, handshakeListener);
    }

    public GlideUrl getGlideUrl(final String urlStr) {

        if(CLIENT_CODE==null){
            CLIENT_CODE = sharedPreferences.getString(ADAKey.CLIENT_CODE, null);
        }

        if(urlStr != null) {
            // File download links get the client code as a query parameter unless they already
            // carry one, e.g. ".../file?id=5" becomes ".../file?id=5&client-code=" plus the code.
            // Every URL, in either branch, also gets the code as a header.
            if ((urlStr.contains("file?id=") || urlStr.contains("file?mediaType=")) && !urlStr.contains("client-code=")) {
                return new GlideUrl(urlStr + "&client-code=" + CLIENT_CODE, new LazyHeaders.Builder().addHeader(ADAKey.CLIENT_CODE, CLIENT_CODE).build());
            }else{
                return new GlideUrl(urlStr, new LazyHeaders.Builder().addHeader(ADAKey.CLIENT_CODE, CLIENT_CODE).build());
            }
        }else{
            return null;
        }
    }

    public void clearCache() {
        try {
            File dir = context.getCacheDir();

            if (dir != null && dir.isDirectory())
            {
                deleteDir(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first and stops at the first entry that cannot be deleted. The directory
     * itself is deleted last, so clearCache removes the cache directory too.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int index = 0; index < children.length; index++) {
                boolean success = deleteDir(new File(dir, children[index]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public float getSizeCache(){
        File dir = context.getCacheDir();
        float totalSize = 0.0f;
        File[] arrayFile = dir.listFiles();
        // Only the top-level entries are summed, in bytes, and File.length of a subdirectory does
        // not include its contents.
        for (File file:arrayFile) {
            totalSize += file.length();
        }
        return totalSize ;
    }
}
