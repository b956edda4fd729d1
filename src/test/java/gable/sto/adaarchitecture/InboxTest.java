package gable.sto.adaarchitecture;

import static gable.sto.adaarchitecture.HomeTest.row;
import static gable.sto.adaarchitecture.HomeTest.shown;
import static gable.sto.adaarchitecture.HomeTest.started;
import static gable.sto.adaarchitecture.HomeTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import gable.sto.adaarchitecture.ui.MainActivity;
import gable.sto.adaarchitecture.ui.home.HomeFragment;
import gable.sto.adaarchitecture.ui.inbox.InboxDetailFragment;
import gable.sto.adaarchitecture.ui.inbox.InboxFragment;
import gable.sto.adaarchitecture.ui.login.LoginActivity;
import gable.sto.adaarchitecture.utils.FullImageActivity;
import gable.sto.adaarchitecture.utils.MyFirebaseMessagingService;

/** Jobs 23-25: the Inbox tab of SOMCHAI (app in Thai, as on a first start). */
public class InboxTest extends AppTest {

    static MainActivity signedIn() {
        LoginActivity login = LoginTest.startToLogin();
        LoginTest.signIn(login, "somchai@acme.example", "somchai123");
        MainActivity main = follow(login, MainActivity.class);
        TextView holiday = top(main, HomeFragment.class).findViewById(R.id.tvHoliday);
        // the user lets Home load before changing tabs: its replies need its view
        waitUntil("Home loaded", () -> holiday.length() > 0);
        return main;
    }

    static RecyclerView inbox(MainActivity main, int count) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_inbox);
        RecyclerView list = top(main, InboxFragment.class).findViewById(R.id.recyclerViewInbox);
        waitUntil(count + " messages", () -> list.getAdapter() != null && titles(list).size() == count);
        return list;
    }

    static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title_inbox)).getText().toString());
        }
        return out;
    }

    private boolean read(int id) {
        return server.data().find("inbox", "id", id).get("read").getAsBoolean();
    }

    @Test
    public void inboxListsTheUsersMessagesNewestFirstAndSearchFilters() {
        MainActivity main = signedIn();
        RecyclerView list = inbox(main, 3);
        assertEquals(Arrays.asList("Office party photo", "Payslip ready", "Welcome"), titles(list));
        TextView badge = main.findViewById(R.id.tv_count_un_click);
        waitUntil("2 unread on the badge", () -> badge.getText().toString().equals("2") && badge.isShown());

        ((EditText) main.findViewById(R.id.etSearchInbox)).setText("PHOTO");
        waitUntil("the search result", () -> titles(list).equals(Arrays.asList("Office party photo")));
    }

    @Test
    public void selectedMessagesAndReadAllAreMarkedReadOnTheServerAndTheBadge() {
        MainActivity main = signedIn();
        RecyclerView list = inbox(main, 3);
        TextView badge = main.findViewById(R.id.tv_count_un_click);
        ProfileTest.click(main, "แก้ไข");
        row(shown(list, "Payslip ready")).performClick();
        main.findViewById(R.id.layoutReadInbox).performClick();
        waitUntil("message 2 read on the server", () -> read(2));
        waitUntil("1 unread on the badge", () -> badge.getText().toString().equals("1"));
        waitUntil("the list showing it read", () -> row(shown(list, "Payslip ready")).findViewById(R.id.im_status_inbox).getVisibility() == View.GONE);
        assertTrue(!read(3));

        ProfileTest.click(main, "อ่านทั้งหมด");
        waitUntil("message 3 read on the server", () -> read(3));
        waitUntil("no badge", () -> !badge.isShown());
        assertTrue(!read(4));
    }

    @Test
    public void selectedMessagesAreDeletedOnTheServerAndNothingSelectedWarns() {
        MainActivity main = signedIn();
        RecyclerView list = inbox(main, 3);
        TextView badge = main.findViewById(R.id.tv_count_un_click);
        ProfileTest.click(main, "แก้ไข");
        main.findViewById(R.id.layoutDeleteInbox).performClick();
        assertEquals(main.getString(R.string.inbox_label_please_select_message),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        row(shown(list, "Welcome")).performClick();
        row(shown(list, "Payslip ready")).performClick();
        main.findViewById(R.id.layoutDeleteInbox).performClick();
        waitUntil("messages 1 and 2 gone from the server", () -> server.data().find("inbox", "id", 1) == null
                && server.data().find("inbox", "id", 2) == null);
        waitUntil("1 unread on the badge", () -> badge.getText().toString().equals("1"));
    }

    @Test
    public void afterAReadNothingIsTickedAndADeleteReloadsOnceDone() {
        MainActivity main = signedIn();
        RecyclerView list = inbox(main, 3);
        ProfileTest.click(main, "แก้ไข");
        row(shown(list, "Payslip ready")).performClick();
        main.findViewById(R.id.layoutReadInbox).performClick();
        waitUntil("the list showing it read", () -> row(shown(list, "Payslip ready")).findViewById(R.id.im_status_inbox).getVisibility() == View.GONE);
        ProfileTest.click(main, "แก้ไข");
        assertTrue(main.findViewById(R.id.layoutDeleteInbox).isShown());
        main.findViewById(R.id.layoutDeleteInbox).performClick();
        assertEquals(main.getString(R.string.inbox_label_please_select_message),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        row(shown(list, "Welcome")).performClick();
        main.findViewById(R.id.layoutDeleteInbox).performClick();
        waitUntil("message 1 gone from the list", () -> titles(list).equals(Arrays.asList("Office party photo", "Payslip ready")));
    }

    @Test
    public void aMessagesDetailTranslatesAndOpensItsImageAndAttachment() throws Exception {
        HomeTest.forgetFileRoots();
        MainActivity main = signedIn();
        RecyclerView list = inbox(main, 3);
        row(shown(list, "Office party photo")).performClick();
        View page = top(main, InboxDetailFragment.class);
        assertEquals("HR", ((TextView) page.findViewById(R.id.textCreateInboxDetail)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.textDateTimeInboxDetail)).getText().toString()
                .contains(" " + (LocalDate.now().getYear() + 543) + " "));
        TextView message = page.findViewById(R.id.textMessageInboxDetail);
        page.findViewById(R.id.layoutTranslateInboxDetail).performClick();
        waitUntil("the translation", () -> message.getText().toString().equals("[EN] สวัสดี ขอบคุณที่มาร่วมงาน"));
        page.findViewById(R.id.layoutTranslateInboxDetail).performClick();
        assertEquals("สวัสดี ขอบคุณที่มาร่วมงาน", message.getText().toString());
        page.findViewById(R.id.layoutImageInboxDetail).performClick();
        FullImageActivity image = follow(main, FullImageActivity.class);
        assertTrue(image.getIntent().getStringExtra("path").contains("inbox-img-3"));

        page.findViewById(R.id.abIconLeft).performClick();
        waitUntil("message 3 shown read", () -> row(shown(list, "Office party photo")).findViewById(R.id.im_status_inbox).getVisibility() == View.GONE);
        assertTrue(read(3));
        row(shown(list, "Payslip ready")).performClick();
        top(main, InboxDetailFragment.class).findViewById(R.id.layoutIconPDFInboxDetail).performClick();
        Intent view = started(main, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/pdf", view.getType());
        File file = new File(main.getCacheDir(), "Payslip ready-pdf");
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }
}
