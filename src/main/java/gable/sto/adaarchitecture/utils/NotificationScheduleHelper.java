/*
 * Schedules and cancels one-shot shuttle-bus reminder alarms through AlarmManager, keyed by a
 * departure's hour and minute. setReminder sends a broadcast PendingIntent with that key as its
 * request code. cancelReminder rebuilds a PendingIntent with the same key and receiver class,
 * which matches the scheduled one because extras play no part in PendingIntent matching, and
 * cancels it. The saved reminders are a JSON array under "shuttle_bus_alarm" in
 * SharedPreferencesUtil. cancelReminder rewrites that array, while setReminder never writes it.
 */
package gable.sto.adaarchitecture.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import gable.sto.adaarchitecture.R;
import gable.sto.adacore.db.ADABusRoute;
import gable.sto.adacore.db.ADABusTimeTable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationScheduleHelper {

    /**
     * A departure's reminder id: hour * 100 + minute, so 9:05 gives 905 and each departure time
     * has its own PendingIntent. It is the request code, the "time" extra and the stored id.
     */
    public static int alarmId(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
    }

    public static void setReminder(Context context, ADABusRoute route, Calendar calendar, int notification) {
        int id = alarmId(calendar);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        int currentTime = DateTimeUtil.convertStringToSummaryTime(formatter.format(new Date()));
        // Both the departure and the current time are formatted to HH:mm first, so seconds and the
        // date are dropped and only the time of day is compared.
        int time = DateTimeUtil.convertStringToSummaryTime(formatter.format(calendar.getTime())) - currentTime;
        // The difference is multiplied by 60 * 1000, treating it as minutes, and then notification
        // is subtracted, so notification is in milliseconds: 300000 fires five minutes earlier and
        // shows 5 in the message below.
        time = time * 60 * 1000 - notification;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, BroadcastReceiver.class);
        bundle.putString("type", "bus");
        bundle.putInt("time", id);
        bundle.putString("message", String.format(context.getString(R.string.alert_bus_format), formatter.format(calendar.getTime()), route.startName, notification / 60 / 1000));
        intent.putExtras(bundle);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing reminder with the same id, so
        // setting the same departure time twice leaves one alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
    }

    public static void cancelReminder(Context context, ADABusTimeTable item) {
        cancelReminder(context, alarmId(item.timeAlarm));
    }

    public static void cancelReminder(Context context, int id) {
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context);
        String savedAlarmInfo = sharedPreferencesUtil.getString("shuttle_bus_alarm", null);
        if (savedAlarmInfo != null) {
            try {
                JSONArray array = new JSONArray(savedAlarmInfo);
                JSONArray newArr = new JSONArray();

                // Entries whose id matches are cancelled and left out of the new array. Entries
                // with no id are not copied either, so both kinds disappear from the saved list.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject.has("id")) {
                        if (jsonObject.getInt("id") != id) {
                            newArr.put(jsonObject);
                        } else {
                            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                            Intent intent = new Intent(context, BroadcastReceiver.class);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                            am.cancel(pendingIntent);
                        }
                    }
                }
                // This is written only after the whole array has parsed, so on a JSONException the
                // saved list stays as it was.
                new SharedPreferencesUtil(context).saveValue("shuttle_bus_alarm", newArr.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
