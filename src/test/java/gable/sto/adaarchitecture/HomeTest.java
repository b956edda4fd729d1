package gable.sto.adaarchitecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import gable.sto.adaarchitecture.ui.MainActivity;
import gable.sto.adaarchitecture.ui.contact.subchat.WebChatActivity;
import gable.sto.adaarchitecture.ui.home.HomeFragment;
import gable.sto.adaarchitecture.ui.home.holidays.AllHolidayFragment;
import gable.sto.adaarchitecture.ui.home.subevent.FullAllEventFragment;
import gable.sto.adaarchitecture.ui.home.subevent.FullDetailEventFragment;
import gable.sto.adaarchitecture.ui.home.subnewspdf.FullAllNewsPDFFragment;
import gable.sto.adaarchitecture.ui.home.subwhatgoingon.FullAllWhatGoingOnFragment;
import gable.sto.adaarchitecture.ui.home.subwhatgoingon.FullDetailWhatGoingOnFragment;
import gable.sto.adaarchitecture.ui.login.LoginActivity;
import gable.sto.adacore.db.ADAChatGroup;

/** Jobs 9-15: the Home tab of a user signed in with the login screen switched to English. */
public class HomeTest extends AppTest {

    static MainActivity home() {
        LoginActivity login = LoginTest.startToLogin();
        login.findViewById(R.id.text_login_changeLanguage).performClick();
        LoginTest.signIn(login, "somchai@acme.example", "somchai123");
        MainActivity main = follow(login, MainActivity.class);
        waitUntil("the home tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.mainFragment) instanceof HomeFragment);
        return main;
    }

    /** Waits until a shown view under root has the text (or starts with it), and returns it. */
    static TextView shown(View root, String text) {
        TextView[] found = new TextView[1];
        waitUntil("\"" + text + "\" on screen", () -> (found[0] = find(root, text)) != null);
        return found[0];
    }

    static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView t = find(((ViewGroup) view).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The list row (a RecyclerView child) that holds the view. */
    static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Waits until the fragment on top of the main container is of the type, and returns its view. */
    static View top(MainActivity main, Class<?> type) {
        waitUntil(type.getSimpleName(), () -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.mainFragment)));
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFragment).requireView();
    }

    static View dialog() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Waits for an intent the activity starts that matches, passing over others (permission requests). */
    static Intent started(Activity activity, Predicate<Intent> match) {
        Intent[] next = new Intent[1];
        waitUntil("an intent", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && match.test(next[0]));
        return next[0];
    }

    private void holidays(LocalDate... dates) {
        JsonArray list = server.data().arr("holidays");
        while (list.size() > 0) {
            list.remove(0);
        }
        for (LocalDate d : dates) {
            JsonObject h = new JsonObject();
            h.addProperty("md", d.format(DateTimeFormatter.ofPattern("MM-dd")));
            h.addProperty("name", "Day " + d.getDayOfMonth());
            list.add(h);
        }
    }

    @Test
    public void dashboardGreetsAndShowsTheCoverAndTheNextHoliday() {
        LocalDate day = LocalDate.now().plusDays(3);
        holidays(day);
        MainActivity main = home();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        try { waitUntil("x", 8000, () -> false); } catch (AssertionError e) { System.out.println("DBG " + texts(main)); }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        shown(screen(main), main.getString(hour >= 5 && hour <= 11 ? R.string.label_morning
                : hour >= 12 && hour <= 16 ? R.string.label_afternoon : R.string.label_evening));
        shown(screen(main), "Next holiday: Day " + day.getDayOfMonth() + " in 3 days ("
                + day.format(DateTimeFormatter.ofPattern("EEEE, d MMMM)", Locale.ENGLISH)));
        waitUntil("the cover image", () -> server.requests().stream().anyMatch(r -> r.contains("file?id=cover-recent")));
    }

    @Test
    public void aHolidayTodayShowsAsTodayOnHomeAndInTheList() {
        LocalDate today = LocalDate.now();
        holidays(today);
        MainActivity main = home();
        shown(screen(main), "Today is Day " + today.getDayOfMonth());
        main.findViewById(R.id.tvAllHolidays).performClick();
        View list = top(main, AllHolidayFragment.class);
        shown(list, "Annual holidays");
        assertEquals("Today", ((TextView) row(shown(list, "Day " + today.getDayOfMonth())).findViewById(R.id.tvCountHoliday)).getText().toString());
    }

    @Test
    public void allHolidaysListsTheYearsHolidays() {
        MainActivity main = home();
        main.findViewById(R.id.tvAllHolidays).performClick();
        RecyclerView list = (RecyclerView) row(shown(top(main, AllHolidayFragment.class), "New Year's Day")).getParent();
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void adsShowTheirDetailAndAreMarkedViewed() {
        MainActivity main = home();
        row(shown(screen(main), "Canteen discount")).performClick();
        shown(dialog(), "10% off every Friday.");
        assertTrue(find(screen(main), "Expired promotion") == null);
        waitUntil("ad 1 marked viewed", () -> server.data().find("ads", "id", 1)
                .getAsJsonArray("viewed_by").contains(new JsonPrimitive("SOMCHAI@ACME")));
    }

    @Test
    public void aChatBotEventJoinsItsRoomAndOpensTheWebChat() {
        MainActivity main = home();
        row(shown(screen(main), "HR Q&A")).performClick();
        dialog().findViewById(R.id.btnChatNow).performClick();
        WebChatActivity chat = follow(main, WebChatActivity.class);
        assertEquals(501, ((ADAChatGroup) chat.getIntent().getSerializableExtra("chatgroup")).id);
        assertTrue(server.data().find("chat_rooms", "id", 501).getAsJsonArray("members").contains(new JsonPrimitive("SOMCHAI@ACME")));
    }

    @Test
    public void whatsGoingOnListDetailAndTranslate() {
        MainActivity main = home();
        View category = row(shown(screen(main), "What's going on"));
        shown(category, "New office opens");
        find(category, "All").performClick();
        row(shown(top(main, FullAllWhatGoingOnFragment.class), "Quarterly results")).performClick();
        View page = top(main, FullDetailWhatGoingOnFragment.class);
        TextView detail = shown(page, "Sales grew this quarter.");
        page.findViewById(R.id.layoutTranslateWhatGoingOnDetail).performClick();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        try { waitUntil("x", 8000, () -> false); } catch (AssertionError e) { System.out.println("DBG " + texts(main) + server.requests()); }
        waitUntil("the translation", () -> detail.getText().toString().equals("[TH] Sales grew this quarter."));
        page.findViewById(R.id.layoutTranslateWhatGoingOnDetail).performClick();
        assertEquals("Sales grew this quarter.", detail.getText().toString().trim());
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recycler_view_full_detail_what_going_on)).getAdapter().getItemCount());
    }

    @Test
    public void pdfNewsListsAndOpensTheDownloadedFile() throws Exception {
        MainActivity main = home();
        View category = row(shown(screen(main), "Newsletters"));
        shown(category, "Monthly newsletter");
        find(category, "All").performClick();
        row(shown(top(main, FullAllNewsPDFFragment.class), "Last month's newsletter")).performClick();
        Intent view = started(main, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/pdf", view.getType());
        File file = new File(main.getCacheDir(), "Last month's newsletter-PDF-002.pdf");
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void eventCalendarNextMonthDetailTranslateAndAddToCalendar() {
        MainActivity main = home();
        find(row(shown(screen(main), "Event Calendar")), "All").performClick();
        View month = top(main, FullAllEventFragment.class);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ((CompactCalendarView) month.findViewById(R.id.calendarViewAllEvent)).scrollRight();
        try { waitUntil("x", 8000, () -> false); } catch (AssertionError e) { System.out.println("DBG " + texts(main) + server.requests()); }
        View event = row(shown(month, "Safety Training"));
        event.findViewById(R.id.imIconJoinAllEvent).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        Intent add = started(main, i -> Intent.ACTION_EDIT.equals(i.getAction()));
        long begin = LocalDate.parse(server.data().find("newsfeed_items", "docno", "EV-002").get("date_from").getAsString())
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals("Safety Training", add.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(begin, add.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(begin, add.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        event.performClick();
        View page = top(main, FullDetailEventFragment.class);
        TextView title = shown(page, "Safety Training");
        shown(page, "<p>Workplace safety training for all staff.</p>");
        page.findViewById(R.id.layoutTranslateEventDetail).performClick();
        page.findViewById(R.id.layoutTranslateEventDetail).performClick();
        waitUntil("the translated title", () -> title.getText().toString().equals("[EN] Safety Training"));
    }
}
