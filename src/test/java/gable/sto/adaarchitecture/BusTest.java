package gable.sto.adaarchitecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gable.sto.adaarchitecture.ui.MainActivity;
import gable.sto.adaarchitecture.ui.home.HomeFragment;
import gable.sto.adaarchitecture.ui.login.LoginActivity;

/**
 * Jobs 34-35: the "bus" feature of the services list: start stations, the routes from one, their
 * time tables and the minutes to the next departure; a reminder for a departure.
 */
public class BusTest extends AppTest {
    private static final long MINUTE = 60000, DAY = 24 * 60 * MINUTE;
    private TimeZone zone;

    /**
     * The app reads the clock in a zone where it is now noon, so departures near now stay on today.
     * (new Date() reads the real clock as the app's Date() does; System.currentTimeMillis here is Robolectric's.)
     */
    @Before
    public void noon() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone((int) (DAY / 2 - new Date().getTime() % DAY), "noon"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void stationsRoutesTimeTableAndMinutesToTheNextDeparture() {
        departures(2, "11:00", "12:30", "13:30");   // route 2 leaves HQ Building
        departures(1, "12:45", "13:15");            // route 1 leaves BTS Mo Chit
        long opened = new Date().getTime();
        MainActivity main = openBus();
        Spinner stations = main.findViewById(R.id.spinnerStation);
        waitUntil("the start stations", () -> stations.getAdapter() != null);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < stations.getAdapter().getCount(); i++) {
            names.add(stations.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("HQ Building", "BTS Mo Chit", "MRT Chatuchak"), names);

        waitUntil("the route to BTS Mo Chit", () -> routes(main).equals(Arrays.asList("BTS Mo Chit"))
                && texts(main).containsAll(Arrays.asList("11:00", "12:30", "13:30")));
        assertMinutesTo("12:30", main, opened);

        long chosen = new Date().getTime();
        stations.setSelection(1);
        waitUntil("the route to HQ Building", () -> routes(main).equals(Arrays.asList("HQ Building"))
                && texts(main).containsAll(Arrays.asList("12:45", "13:15")));
        assertMinutesTo("12:45", main, chosen);
    }

    @Test
    public void aReminderIsSetShownWhenTheAlarmFiresAndCancelled() {
        departures(2, "11:00", "12:30", "13:30");
        MainActivity main = openBus();
        waitUntil("the time table", () -> texts(main).contains("12:30"));
        ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));

        click(main, "12:30");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv15).performClick();   // 20 minutes before
        assertEquals(main.getString(R.string.alert_created), ShadowToast.getTextOfLatestToast());
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(Math.abs(alarm.getTriggerAtMs() - today("12:10")) < MINUTE);

        click(main, "12:30");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the alarm removed", () -> alarms.getScheduledAlarms().isEmpty());
        assertEquals(main.getString(R.string.alert_cancel), ShadowToast.getTextOfLatestToast());

        click(main, "12:30");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv10).performClick();   // 15 minutes before
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        waitUntil("the reminder notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(main.getString(R.string.alert_bus_format, "12:30", "HQ Building", 15),
                shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** At 01:00, 01:45 and 14:05 are both ahead; a reminder for one leaves the other free. */
    @Test
    public void aReminderMarksOnlyItsOwnDeparture() {
        TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(DAY / 24 - new Date().getTime() % DAY + DAY / 2, DAY) - DAY / 2), "one"));
        departures(2, "01:45", "14:05");
        MainActivity main = openBus();
        waitUntil("the time table", () -> texts(main).contains("14:05"));
        click(main, "14:05");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv15).performClick();
        click(main, "01:45");
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv15));
    }

    @Test
    public void afterTheLastDepartureItIsOutOfServiceAndNearOnesOfferOnlyReachableReminders() {
        departures(2, "08:00", "11:30");
        departures(1, "12:12");
        MainActivity main = openBus();
        TextView minutes = main.findViewById(R.id.labelMinutes);
        waitUntil("the last departure passed", () -> texts(main).contains("11:30")
                && main.getString(R.string.label_out_of_service).equals(minutes.getText().toString()));
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(main, "11:30");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        long chosen = new Date().getTime();
        ((Spinner) main.findViewById(R.id.spinnerStation)).setSelection(1);
        waitUntil("the departure at 12:12", () -> texts(main).contains("12:12"));
        assertMinutesTo("12:12", main, chosen);
        click(main, "12:12");
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList(false, false, true), Arrays.asList(options.findViewById(R.id.tv15).isShown(),
                options.findViewById(R.id.tv10).isShown(), options.findViewById(R.id.tv5).isShown()));
    }

    @Test
    public void theDriversListLoadsTheDriversPhoto() {
        MainActivity main = openBus();
        waitUntil("the routes", () -> !routes(main).isEmpty());
        main.findViewById(R.id.imgBusToggle).performClick();
        waitUntil("the driver's photo", () -> server.requests().stream().anyMatch(r -> r.startsWith("GET /ada-saas/file?id=driver-1&mediaType=shuttlebus&")));
    }

    private void departures(int route, String... times) {
        JsonArray list = new JsonArray();
        for (String time : times) {
            JsonObject entry = new JsonObject();
            entry.addProperty("time", time);
            entry.addProperty("remark", "");
            list.add(entry);
        }
        server.data().find("bus_routes", "id", route).add("times", list);
    }

    private MainActivity openBus() {
        LoginActivity login = LoginTest.startToLogin();
        LoginTest.signIn(login, "somchai@acme.example", "somchai123");
        MainActivity main = atHome(follow(login, MainActivity.class));
        main.findViewById(R.id.navigation_services).performClick();
        waitUntil("the services list", () -> texts(main).contains("รถรับส่ง"));   // "Shuttle Bus" in Thai, the default language
        click(main, "รถรับส่ง");
        waitUntil("the shuttle bus screen", () -> main.findViewById(R.id.spinnerStation) != null);
        return main;
    }

    /** Waits for the home screen (shown once the consent is checked) to finish loading, as a user would. */
    static MainActivity atHome(MainActivity main) {
        waitUntil("the home screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.mainFragment) instanceof HomeFragment
                && ((TextView) main.findViewById(R.id.tvWelcome)).length() > 0 && ((TextView) main.findViewById(R.id.tvHoliday)).length() > 0
                && ((RecyclerView) main.findViewById(R.id.my_recycler_view_ads)).getAdapter() != null
                && ((RecyclerView) main.findViewById(R.id.my_recycler_view_what_going_on)).getAdapter() != null);
        return main;
    }

    /** Clicks the nearest clickable view holding the text, as a tap on it would. */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        waitUntil("the click on " + text, () -> true);
    }

    static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> routes(Activity activity) {
        List<String> names = new ArrayList<>();
        ViewGroup list = activity.findViewById(R.id.recyclerViewBusRoute);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvRouteName)).getText().toString());
        }
        return names;
    }

    private static long today(String time) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        at.set(Calendar.MINUTE, Integer.parseInt(time.substring(3)));
        return at.getTimeInMillis();
    }

    /**
     * The label shows the whole minutes left to the departure, counted at some moment since the
     * given time. The app sets the departure's hour and minute on a first clock read, keeping its
     * seconds, and counts from a second read: a minute less when the clock ticked in between.
     */
    private static void assertMinutesTo(String time, Activity activity, long since) {
        String shown = ((TextView) activity.findViewById(R.id.labelMinutes)).getText().toString();
        long least = (today(time) - new Date().getTime()) / MINUTE - 1, most = (today(time) - since) / MINUTE + 1;
        assertTrue(shown + " not within " + least + ".." + most, shown.endsWith(" นาที")
                && Long.parseLong(shown.split(" ")[0]) >= least && Long.parseLong(shown.split(" ")[0]) <= most);
    }
}
