package gable.sto.adaarchitecture;

import static gable.sto.adaarchitecture.BusTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gable.sto.adaarchitecture.ui.MainActivity;
import gable.sto.adaarchitecture.ui.login.LoginActivity;
import gable.sto.adaarchitecture.ui.room_reservation.activiry_reservation_detail.RoomO365ReservationDetailActivity;
import gable.sto.adaarchitecture.ui.room_reservation.activity_reservation_confirm.RoomO365ConfirmActivity;
import gable.sto.adaarchitecture.ui.room_reservation.activity_room_list.RoomO365ListActivity;
import gable.sto.adaarchitecture.ui.room_reservation.activity_time_list.RoomReservationTimeListActivity;
import gable.sto.adaarchitecture.ui.room_reservation.activity_your_reserved_detail.RoomYourReservationDetailActivity;
import gable.sto.adaarchitecture.utils.LanguageHelper;
import gable.sto.adacore.utils.ADALanguage;

/**
 * Jobs 37-40: the "roomReservation" feature of the services list: free rooms by date, a room's free
 * slots, the schedule page, your reservations and cancelling one. The app's language is English here
 * (on the JVM the Thai locale brings a Buddhist calendar, which Android does not).
 */
public class RoomBookingTest extends AppTest {
    private static final long DAY = 24 * 3600000L;
    private final SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
    private TimeZone zone;
    private ActivityController<MainActivity> controller;

    /** It is noon, so the screens' default meeting is today 12:30-13:30. */
    @Before
    public void noonInEnglish() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone((int) (DAY / 2 - new Date().getTime() % DAY), "noon"));
        ymd.setTimeZone(TimeZone.getDefault());
        LanguageHelper.Companion.setApplicationLanguage(RuntimeEnvironment.getApplication(), ADALanguage.ENGLISH);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void byDateTheFreeRoomsWithTheSeatsAreFoundAndOneIsBooked() {
        MainActivity main = openRooms();
        View byDate = main.findViewById(R.id.tabLeft);
        byDate.findViewById(R.id.layoutChangeDate).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        FragmentManager dialogs = FragmentManager.findFragment(byDate.findViewById(R.id.btnSearch)).getParentFragmentManager();
        waitUntil("the date picker", () -> dialogs.findFragmentByTag("DatePickerDialog") != null);
        DatePickerDialog picker = (DatePickerDialog) dialogs.findFragmentByTag("DatePickerDialog");
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
        for (int i = 1; i < 5; i++) {
            byDate.findViewById(R.id.iconPlus2).performClick();
        }
        byDate.findViewById(R.id.btnSearch).performClick();

        RoomO365ListActivity rooms = follow(main, RoomO365ListActivity.class);
        waitUntil("the free rooms", () -> texts(rooms).containsAll(Arrays.asList("Mercury (6)", "Venus (12)")));
        assertFalse(texts(rooms).contains("Mars (4)"));
        click(rooms, "Mercury (6)");
        RoomO365ConfirmActivity confirm = book(follow(rooms, RoomO365ReservationDetailActivity.class), "Design review");
        String date = new SimpleDateFormat("dd MMMM yyyy").format(day.getTime());
        assertTrue(texts(confirm).containsAll(Arrays.asList("Mercury @HQ Building, 7", "Design review", date + " 12:30 - 13:30")));
        String on = ymd.format(day.getTime());
        waitUntil("the booking stored", () -> booking("Design review") != null);
        JsonObject stored = booking("Design review");
        assertEquals(Arrays.asList(1, on + " 12:30", on + " 13:30", 5, "SOMCHAI@ACME"), Arrays.asList(stored.get("room_id").getAsInt(),
                stored.get("start").getAsString(), stored.get("end").getAsString(), stored.get("people").getAsInt(), stored.get("user").getAsString()));

        controller.pause().resume();   // back from the booking screens
        click(main, "My bookings");
        waitUntil("the new booking listed", () -> texts(main).containsAll(Arrays.asList(date, "Design review", "12:30 - 13:30")));
    }

    @Test
    public void byRoomTheRoomsFreeSlotIsListedAndBooked() {
        MainActivity main = openRooms();
        click(main, "By room");
        waitUntil("the rooms", () -> texts(main).containsAll(Arrays.asList("Mercury", "Venus")));
        click(main, "Venus");
        main.findViewById(R.id.tabCenter).findViewById(R.id.btnSearch).performClick();

        RoomReservationTimeListActivity slots = follow(main, RoomReservationTimeListActivity.class);
        waitUntil("the free slot", () -> texts(slots).contains("12:30 - 13:30"));
        click(slots, "12:30 - 13:30");
        book(follow(slots, RoomO365ReservationDetailActivity.class), "Budget sync");
        String today = ymd.format(new Date());
        waitUntil("the booking stored", () -> booking("Budget sync") != null);
        JsonObject stored = booking("Budget sync");
        assertEquals(Arrays.asList(2, today + " 12:30", today + " 13:30"), Arrays.asList(stored.get("room_id").getAsInt(),
                stored.get("start").getAsString(), stored.get("end").getAsString()));
    }

    @Test
    public void theScheduleTabLoadsTheServersSchedulePage() {
        MainActivity main = openRooms();
        click(main, "Schedule");
        WebView page = main.findViewById(R.id.tabSchedule).findViewById(R.id.webView);
        waitUntil("the schedule page", () -> page.isShown() && shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(server.url() + "/ada-saas/booking/?user=SOMCHAI&userGroup=ACME&readOnly=true#schedule",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void yourReservationShowsItsParticipantAndCancellingRemovesIt() {
        MainActivity main = openRooms();
        click(main, "My bookings");
        waitUntil("your reservations", () -> texts(main).contains("Sprint planning"));
        click(main, "Sprint planning");
        RoomYourReservationDetailActivity detail = follow(main, RoomYourReservationDetailActivity.class);
        waitUntil("the participant", () -> texts(detail).contains("somchai@acme.example"));
        assertTrue(texts(detail).contains(detail.getString(R.string.label_room_participants, 1)));

        detail.findViewById(R.id.btnCancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the detail closed", detail::isFinishing);
        assertNull(server.data().find("o365_bookings", "id", 2));
        controller.pause().resume();
        waitUntil("the list without it", () -> !texts(main).contains("Sprint planning"));
    }

    @Test
    public void cancelIsOfferedOnlyBeforeTheEndAndAFailedCancelKeepsTheScreen() {
        String yesterday = ymd.format(new Date(new Date().getTime() - DAY));
        server.data().arr("o365_bookings").add(booking(91, 3, "SOMCHAI@ACME", "Retro", yesterday + " 09:00", yesterday + " 10:00"));
        MainActivity main = openRooms();
        click(main, "My bookings");
        waitUntil("your reservations", () -> texts(main).containsAll(Arrays.asList("Retro", "Sprint planning")));
        click(main, "Retro");
        assertFalse(follow(main, RoomYourReservationDetailActivity.class).findViewById(R.id.btnCancel).isShown());

        click(main, "Sprint planning");
        RoomYourReservationDetailActivity detail = follow(main, RoomYourReservationDetailActivity.class);
        server.data().arr("o365_bookings").remove(server.data().find("o365_bookings", "id", 2));   // cancelled meanwhile
        detail.findViewById(R.id.btnCancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the refusal", () -> server.requests().contains("POST /ada-saas/rest/booking/cancel")
                && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(detail.isFinishing());
    }

    /** Signs in, waits for the home screen, then opens "Meeting Rooms" in the services list. */
    private MainActivity openRooms() {
        LoginActivity login = LoginTest.startToLogin();
        LoginTest.signIn(login, "somchai@acme.example", "somchai123");
        Intent[] next = new Intent[1];
        waitUntil("the main screen", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null && next[0].getComponent() != null);
        controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        MainActivity main = BusTest.atHome(controller.get());
        main.findViewById(R.id.navigation_services).performClick();
        waitUntil("the services list", () -> texts(main).contains("Meeting Rooms"));
        click(main, "Meeting Rooms");
        waitUntil("the room booking tabs", () -> main.findViewById(R.id.tabLeft) != null);
        return main;
    }

    /** Gives the booking a title and people and confirms it; returns the confirm screen. */
    private static RoomO365ConfirmActivity book(RoomO365ReservationDetailActivity detail, String title) {
        ((EditText) detail.findViewById(R.id.etSubject)).setText(title);
        ((EditText) detail.findViewById(R.id.etDetail)).setText("Agenda");
        detail.findViewById(R.id.btnNext).performClick();
        RoomO365ConfirmActivity confirm = follow(detail, RoomO365ConfirmActivity.class);
        confirm.findViewById(R.id.btnConfirm).performClick();
        return confirm;
    }

    private JsonObject booking(String subject) {
        return server.data().find("o365_bookings", "subject", subject);
    }

    private static JsonObject booking(int id, int room, String user, String subject, String start, String end) {
        JsonObject b = new JsonObject();
        b.addProperty("id", id);
        b.addProperty("room_id", room);
        b.addProperty("user", user);
        b.addProperty("subject", subject);
        b.addProperty("detail", "");
        b.addProperty("people", 1);
        b.addProperty("start", start);
        b.addProperty("end", end);
        return b;
    }
}
