/*
 * Returns a device identifier taken from the Firebase instance ID, caching it under "deviceKey" in
 * the shared preferences file so later calls with a context return the stored value.
 */
package gable.sto.adacore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

public class DeviceUtils {
    public static String getDeviceID(Context context){
        if(context != null){
            SharedPreferences preferences = context.getSharedPreferences(ADAKey.KEY_PREFERENCE, Context.MODE_PRIVATE);
            String deviceID = preferences.getString("deviceKey", null);
            if (deviceID != null){
                return  deviceID;
            }

            String key = FirebaseInstanceId.getInstance().getId();
            Log.d("ID", key);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("deviceKey", key);
            editor.apply();
        }
            // Reached on a cache miss or with a null context, and the ID is fetched from Firebase
            // again here.
            return FirebaseInstanceId.getInstance().getId();
    }
}
