package gable.sto.adaarchitecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import gable.sto.adaarchitecture.ui.MainActivity;
import gable.sto.adaarchitecture.ui.SplashScreen;
import gable.sto.adaarchitecture.ui.contact.subchat.WebChatActivity;
import gable.sto.adaarchitecture.ui.inbox.InboxDetailFragment;
import gable.sto.adaarchitecture.ui.login.LoginActivity;
import gable.sto.adaarchitecture.ui.voip.JitsiVoipActivity;
import gable.sto.adaarchitecture.ui.voip.VoipSplashActivity;
import gable.sto.adaarchitecture.utils.ADAApplication;
import gable.sto.adaarchitecture.utils.DialogBoxActivity;
import gable.sto.adaarchitecture.utils.MyFirebaseMessagingService;
import gable.sto.adacore.db.ADAChatGroup;
import gable.sto.adacore.db.ADAContactUser;

/** Jobs 21, 26, 59 and 60: push messages as the host hands them to the app, and incoming VoIP calls. */
public class PushTest extends AppTest {
    private static final String CHAT = "{\"roomID\":401,\"message\":\"See you at 10\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    @After
    public void freshProcessState() {
        ADAApplication.Companion.setMessageJSON(null);
        ADAApplication.Companion.setSchemeType(null);
        ADAApplication.Companion.clearSocket();
        ADAApplication.Companion.setActiveChatFragment(null);
    }

    /** Signs in as SOMCHAI and waits for the first tab. */
    void signIn() {
        LoginActivity login = LoginTest.startToLogin();
        LoginTest.signIn(login, "somchai@acme.example", "somchai123");
        Intent[] next = new Intent[1];
        waitUntil("the main screen", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null && next[0].getComponent() != null);
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        // Home has loaded its features, where a pushed message is handed over, as on a phone; before
        // that, this MainActivity could take a message meant for the one the push opens.
        waitUntil("Home's quick links", () -> main.get().getSupportFragmentManager().findFragmentById(R.id.mainFragment) != null
                && ((RecyclerView) main.get().findViewById(R.id.my_recycler_view_chat_event)).getAdapter() != null);
    }

    /** The host's state of the app's process, then its call of onMessageReceived. */
    void push(boolean foreground, String type, String message, String json) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        RemoteMessage.Builder push = new RemoteMessage.Builder("app").addData("messageType", type).addData("message", message);
        if (json != null) push.addData("json", json);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(push.build());
    }

    /** Waits for the app (from a service, so on the application) to start the activity. */
    Intent started(Class<?> type) {
        Intent[] next = new Intent[1];
        waitUntil(type.getSimpleName(), () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(type.getName()));
        return next[0];
    }

    static void assertRoomOpens(MainActivity main) {
        WebChatActivity chat = follow(main, WebChatActivity.class);
        assertEquals(401, ((ADAChatGroup) chat.getIntent().getSerializableExtra("chatgroup")).id);
    }

    @Test
    public void backgroundChatPushPostsANotificationThatOpensTheRoom() {
        signIn();
        push(false, "message", "{\"title\":\"IT Team\",\"body\":\"See you at 10\"}", CHAT);

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("IT Team", shadowOf(posted.get(0)).getContentTitle().toString());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
        LoginActivity login = follow(Robolectric.buildActivity(SplashScreen.class, open).setup().get(), LoginActivity.class);
        assertRoomOpens(follow(login, MainActivity.class));
    }

    @Test
    public void backgroundInboxPushPostsANotificationThatOpensTheMessageOnce() {
        signIn();
        push(false, "inbox", "{\"title\":\"Payslip ready\",\"body\":\"Your payslip\"}", "{\"id\":2}");

        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, shadowOf(posted.contentIntent).getSavedIntent()).setup().get();
        MainActivity opened = follow(follow(splash, LoginActivity.class), MainActivity.class);
        View page = HomeTest.top(opened, InboxDetailFragment.class);
        assertEquals("Payslip ready", ((TextView) page.findViewById(R.id.textTitleInboxDetail)).getText().toString());
        // Opened once: the inbox list under it, Home beneath.
        assertEquals(2, opened.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void foregroundChatPushShowsTheDialogWhoseConfirmOpensTheRoom() {
        signIn();
        push(true, "inbox", "{\"title\":\"Payslip ready\",\"body\":\"Your payslip\"}", "{\"id\":2}");
        push(true, "message", "{\"title\":\"IT Team\",\"body\":\"See you at 10\"}", CHAT);
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        DialogBoxActivity dialog = Robolectric.buildActivity(DialogBoxActivity.class, started(DialogBoxActivity.class)).setup().get();
        assertTrue(texts(dialog).containsAll(List.of("IT Team", "See you at 10")));
        dialog.findViewById(R.id.tvConfirm).performClick();
        assertTrue(dialog.isFinishing());

        main.pause().resume();
        assertRoomOpens(main.get());
    }

    /** Rings through a voip push for call-1 (SOMSRI calling) and waits for the answer buttons. */
    VoipSplashActivity ring() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        push(true, "voip", "{\"room_id\":\"call-1\",\"caller\":{\"user_id\":\"SOMSRI\",\"user_group\":\"ACME\"}}", null);
        VoipSplashActivity splash = Robolectric.buildActivity(VoipSplashActivity.class, started(VoipSplashActivity.class)).setup().get();
        waitUntil("the answer buttons", () -> splash.findViewById(R.id.tvCall).getVisibility() == View.VISIBLE);
        waitUntil("the room joined on the socket", () -> voipLog("message").contains("{\"roomName\":\"call-1\"}"));
        assertTrue(texts(splash).contains("สมศรี รักดี"));
        return splash;
    }

    String voipLog(String event) {
        StringBuilder out = new StringBuilder();
        synchronized (server.data()) {
            for (JsonElement e : server.data().arr("voip_log")) {
                JsonObject o = e.getAsJsonObject();
                if (event.equals(o.get("event").getAsString())) out.append(o.get("text").isJsonNull() ? "" : o.get("text").getAsString()).append(' ').append(o.get("code")).append('\n');
            }
        }
        return out.toString();
    }

    @Test
    public void voipPushRingsAndAcceptingOpensTheCallScreen() {
        signIn();
        VoipSplashActivity splash = ring();
        splash.findViewById(R.id.tvCall).performClick();

        Intent call = shadowOf(splash).getNextStartedActivity();
        assertEquals(JitsiVoipActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("call-1", call.getStringExtra("room_id"));
        assertEquals("SOMSRI", ((ADAContactUser) call.getSerializableExtra("user")).userID);
        assertEquals("somchai@acme.example", ((ADAContactUser) call.getSerializableExtra("my_info")).email);
        assertTrue(splash.isFinishing());

        JitsiVoipActivity screen = Robolectric.buildActivity(JitsiVoipActivity.class, call).setup().get();
        assertEquals(List.of("call-1\nสมชาย ใจดี"), texts(screen));
    }

    @Test
    public void rejectingOrTheCallerHangingUpClosesTheCallScreen() {
        signIn();
        VoipSplashActivity splash = ring();
        splash.findViewById(R.id.tvReject).performClick();
        waitUntil("the rejection on the socket", () -> voipLog("closing").contains("Bye 1000"));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        VoipSplashActivity again = ring();
        server.hangUp("call-1");
        waitUntil("the call screen closed on the caller's leaving", () -> again.isFinishing() && voipLog("closing").split("\n").length == 2);
    }
}
