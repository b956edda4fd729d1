package gable.sto.adaarchitecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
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
    private static final TimeZone HOST_ZONE = TimeZone.getDefault();

    /** The phones the app is made for run at GMT+07:00; its calendar keys months in the phone's zone. */
    @BeforeClass
    public static void thaiPhoneZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Bangkok"));
    }

    @AfterClass
    public static void hostZone() {
        TimeZone.setDefault(HOST_ZONE);
    }

    static MainActivity home() {
        LoginActivity login = LoginTest.startToLogin();
        login.findViewById(R.id.text_login_changeLanguage).performClick();
        LoginTest.signIn(login, "somchai@acme.example", "somchai123");
        MainActivity main = follow(login, MainActivity.class);
        top(main, HomeFragment.class);
        return main;
    }

    /** Waits until a shown view under root has the text (or starts with it), and returns it. */
    static TextView shown(View root, String text) {
        TextView[] found = new TextView[1];
        waitUntil("\"" + text + "\" on screen", () -> (found[0] = find(root, text)) != null);
        return found[0];
    }

    static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView t = find(((ViewGroup) view).getChildAt(i), text);
            if (t != null) {
                return t;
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

    /** Waits until the fragment on top of the main container is of the type, and returns its view. */
    static View top(MainActivity main, Class<?> type) {
        waitUntil(type.getSimpleName(), () -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.mainFragment)));
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFragment).requireView();
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Waits for an intent the activity starts that matches, passing over others (permission requests). */
    static Intent started(MainActivity activity, Predicate<Intent> match) {
        Intent[] next = new Intent[1];
        waitUntil("an intent", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && match.test(next[0]));
        return next[0];
    }

    /** Each test has its own data directory, but FileProvider caches the roots of the first one. */
    static void forgetFileRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static String plain(TextView view) {
        return view.getText().toString().replaceAll("\\s+", " ").trim();
    }

    /** Adds a category of the seeded category's type, listed after the seeded ones, with one item. */
    private void category(int like, int id, String name, String item) {
        JsonObject c = server.data().find("newsfeed_categories", "cat_id", like).deepCopy();
        c.addProperty("cat_id", id);
        c.addProperty("seq", id);
        c.addProperty("display_no", id);
        c.addProperty("cat_name", name);
        server.data().arr("newsfeed_categories").add(c);
        JsonObject n = server.data().find("newsfeed_items", "cate_id", like).deepCopy();
        n.addProperty("docno", "NEW-" + id);
        n.addProperty("cate_id", id);
        n.addProperty("title_en", item);
        server.data().arr("newsfeed_items").add(n);
    }

    private void holidays(LocalDate... dates) {
        JsonArray list = new JsonArray();
        server.data().db.add("holidays", list);
        for (LocalDate d : dates) {
            JsonObject h = new JsonObject();
            h.addProperty("md", d.format(DateTimeFormatter.ofPattern("MM-dd")));
            h.addProperty("name", "Day " + d.getDayOfMonth());
            list.add(h);
        }
    }

    @Test
    public void dashboardGreetsAndShowsTheCoverAndTheNextHoliday() {
        // The app reads the clock in a zone where it is now noon.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) (720 - new Date().getTime() / 60000 % 1440) * 60)));
        try {
            LocalDate day = LocalDate.now().plusDays(3);
            holidays(day);
            MainActivity main = home();
            shown(main.getWindow().getDecorView(), "Good afternoon");
            shown(main.getWindow().getDecorView(), "Next holiday: Day " + day.getDayOfMonth() + " in 3 days ("
                    + day.format(DateTimeFormatter.ofPattern("EEEE, MMMM d)", Locale.ENGLISH)));
            waitUntil("the cover image", () -> server.requests().stream().anyMatch(r -> r.contains("file?id=cover-recent")));
        } finally {
            thaiPhoneZone();
        }
    }

    @Test
    public void aHolidayTodayShowsAsTodayOnHomeAndInTheList() {
        LocalDate today = LocalDate.now();
        holidays(today);
        MainActivity main = home();
        shown(main.getWindow().getDecorView(), "Today is Day " + today.getDayOfMonth() + " ("
                + today.format(DateTimeFormatter.ofPattern("EEEE, MMMM d)", Locale.ENGLISH)));
        main.findViewById(R.id.tvAllHolidays).performClick();
        View day = row(shown(top(main, AllHolidayFragment.class), "Day " + today.getDayOfMonth()));
        assertEquals("Today", ((TextView) day.findViewById(R.id.tvCountHoliday)).getText().toString());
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
        row(shown(main.getWindow().getDecorView(), "Canteen discount")).performClick();
        shown(dialog(), "10% off every Friday.");
        waitUntil("ad 1 marked viewed", () -> server.data().find("ads", "id", 1)
                .getAsJsonArray("viewed_by").contains(new JsonPrimitive("SOMCHAI@ACME")));
    }

    @Test
    public void aChatBotEventJoinsItsRoomAndOpensTheWebChat() {
        MainActivity main = home();
        row(shown(main.getWindow().getDecorView(), "HR Q&A")).performClick();
        dialog().findViewById(R.id.btnChatNow).performClick();
        WebChatActivity chat = follow(main, WebChatActivity.class);
        assertEquals(501, ((ADAChatGroup) chat.getIntent().getSerializableExtra("chatgroup")).id);
        assertTrue(server.data().find("chat_rooms", "id", 501).getAsJsonArray("members").contains(new JsonPrimitive("SOMCHAI@ACME")));
    }

    @Test
    public void whatsGoingOnListDetailAndTranslate() {
        MainActivity main = home();
        View category = row(shown(main.getWindow().getDecorView(), "What's going on"));
        shown(category, "New office opens");
        find(category, "All").performClick();
        row(shown(top(main, FullAllWhatGoingOnFragment.class), "Quarterly results")).performClick();
        View page = top(main, FullDetailWhatGoingOnFragment.class);
        TextView detail = shown(page, "Sales grew this quarter.");
        page.findViewById(R.id.layoutTranslateWhatGoingOnDetail).performClick();
        waitUntil("the translation", () -> plain(detail).equals("[TH] Sales grew this quarter."));
        page.findViewById(R.id.layoutTranslateWhatGoingOnDetail).performClick();
        assertEquals("Sales grew this quarter.", plain(detail));
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recycler_view_full_detail_what_going_on)).getAdapter().getItemCount());
    }

    @Test
    public void pdfNewsListsAndOpensTheDownloadedFile() throws Exception {
        forgetFileRoots();
        MainActivity main = home();
        View category = row(shown(main.getWindow().getDecorView(), "Newsletters"));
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
        find(row(shown(main.getWindow().getDecorView(), "Event Calendar")), "All").performClick();
        View month = top(main, FullAllEventFragment.class);
        waitUntil("this month's events, which could otherwise replace the next month's", () -> month.findViewById(R.id.tvNoAllEvent).isShown()
                || ((RecyclerView) month.findViewById(R.id.recycler_view_full_all_event)).getAdapter() != null);
        ((CompactCalendarView) month.findViewById(R.id.calendarViewAllEvent)).scrollRight();
        View event = row(shown(month, "Safety Training"));
        event.findViewById(R.id.imIconJoinAllEvent).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        Intent add = started(main, i -> Intent.ACTION_EDIT.equals(i.getAction()));
        long begin = LocalDate.parse(server.data().find("newsfeed_items", "docno", "EV-002").get("date_from").getAsString())
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals("Safety Training", add.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(begin, add.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        long end = LocalDate.parse(server.data().find("newsfeed_items", "docno", "EV-002").get("date_to").getAsString())
                .plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(end, add.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        event.performClick();
        View page = top(main, FullDetailEventFragment.class);
        TextView title = shown(page, "Safety Training");
        TextView detail = shown(page, "Workplace safety training for all staff.");
        page.findViewById(R.id.layoutTranslateEventDetail).performClick();
        waitUntil("the translated title", () -> title.getText().toString().equals("[TH] Safety Training"));
        waitUntil("the translated detail", () -> plain(detail).equals("[TH] Workplace safety training for all staff."));
        page.findViewById(R.id.layoutTranslateEventDetail).performClick();
        assertEquals("Safety Training", title.getText().toString());
    }

    @Test
    public void twoCategoriesOfOneTypeShowOneRowEach() {
        category(13, 14, "Circulars", "Canteen circular");
        MainActivity main = home();
        shown(main.getWindow().getDecorView(), "Circulars");
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.my_recycler_view_news_pdf)).getAdapter().getItemCount());
    }

    @Test
    public void allOnACategoryListsThatCategorysNews() {
        category(12, 14, "Team news", "Team lunch");
        category(13, 15, "Circulars", "Canteen circular");
        MainActivity main = home();
        View screen = main.getWindow().getDecorView();
        shown(row(shown(screen, "Team news")), "Team lunch");
        shown(row(shown(screen, "Circulars")), "Canteen circular");
        View news = row(shown(screen, "What's going on"));
        shown(news, "New office opens");
        find(news, "All").performClick();
        View all = top(main, FullAllWhatGoingOnFragment.class);
        shown(all, "Quarterly results");
        assertNull(find(all, "Team lunch"));
        all.findViewById(R.id.abIconLeft).performClick();

        View pdfs = row(shown(screen, "Newsletters"));
        shown(pdfs, "Monthly newsletter");
        find(pdfs, "All").performClick();
        all = top(main, FullAllNewsPDFFragment.class);
        shown(all, "Last month's newsletter");
        assertNull(find(all, "Canteen circular"));
    }
}
