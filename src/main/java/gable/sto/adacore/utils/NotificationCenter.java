/*
 * Turns incoming push data into system notifications that reopen the app's launch activity. The
 * Intent entry point logs every extra, then acts only on a "bus" type that has a message, using
 * the app_name string resource as the title. The second method builds and posts the notification
 * itself and can be called directly with any title, body and extras. Each posted notification
 * takes a new ID from a shared counter, so none replaces another.
 */
package gable.sto.adacore.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationCenter {
    /**
     * Starts at 0 and is read with incrementAndGet, so the first ID is 1, and being atomic it
     * never hands the same ID to two concurrent callers.
     */
    private static final AtomicInteger notificationIdCounter = new AtomicInteger(0);
    static final String CHANNEL_ID = "ada_channel";

    public static void notification(Context context, Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            for (String key : bundle.keySet()) {
                Log.d("ADALog", "Key: " + key);
                Log.d("ADALog", "Val: " + bundle.get(key));
                Log.d("ADALog", "--------------");
            }
            // requireNonNull throws if the type key is present but getString yields null for it,
            // as with a non-String value.
            if(bundle.containsKey("type") && "bus".equals(Objects.requireNonNull(bundle.getString("type")))){
                // The title resource is looked up by name at runtime, so no compile-time R
                // reference to app_name is needed.
                String appName = context.getString(context.getResources().getIdentifier("app_name", "string", context.getPackageName()));
                String text = null;

                if(bundle.containsKey("message")){
                    text = bundle.getString("message");
                }

                if (text != null) {
                    notification(context, appName, text, bundle.getString("type"), null);
                }
            }

        }
    }

    public static void notification(Context context, String title, String body, String type, Bundle packageBundle) {
        Log.i("POM", "notification: "+title+" "+body+" "+type);
        // The tap target is the package's launch intent, with the packageBundle extras plus
        // dataType attached so the opened activity can tell what the notification was about.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        if (packageBundle == null) packageBundle = new Bundle();
        if(type!=null) packageBundle.putString("dataType",type);

        intent.putExtras(packageBundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // Android 12 and later require an explicit mutability flag; every notification shares
        // request code 0, so FLAG_UPDATE_CURRENT makes the newest extras replace those held by
        // earlier pending intents.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        int iconId = context.getResources().getIdentifier("ic_launcher", "mipmap",
                context.getPackageName());

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(iconId)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel that already exists with this ID does nothing, so repeating this
            // step for every notification keeps the first channel settings.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "ada", importance);
            NotificationManager notificationManagerApi26 = context.getSystemService(NotificationManager.class);
            notificationManagerApi26.createNotificationChannel(channel);
        }

        notificationManager.notify(NotificationID(), notificationBuilder.build());
    }

    public static int NotificationID() {
        return notificationIdCounter.incrementAndGet();
    }
}
