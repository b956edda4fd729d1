package gable.sto.adaarchitecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import gable.sto.adaarchitecture.ui.MainActivity;
import gable.sto.adaarchitecture.ui.SplashScreen;
import gable.sto.adaarchitecture.ui.consent.ConsentActivity;
import gable.sto.adaarchitecture.ui.contact.ContactFragment;
import gable.sto.adaarchitecture.ui.home.HomeFragment;
import gable.sto.adaarchitecture.ui.inbox.InboxFragment;
import gable.sto.adaarchitecture.ui.login.LoginActivity;
import gable.sto.adaarchitecture.ui.profile.ProfileFragment;
import gable.sto.adaarchitecture.ui.services.ServicesFragment;
import gable.sto.adaarchitecture.ui.services.qrcode.QRCodeActivity;
import gable.sto.adaarchitecture.utils.ADAApplication;
import gable.sto.adacore.ADA;
import gable.sto.adacore.dao.ADARoomDatabase;
import gable.sto.adacore.db.ADAUser;
import gable.sto.adacore.utils.DeviceUtils;

/** Jobs 1, 2 and 4-8: the update check, a stored session, Microsoft sign-in, language, consent, expiry, main screen. */
public class StartTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Room keeps one database a process; each test starts with the new application's own, and
     * leaves none behind once the app's queued background work is done.
     */
    @Before
    @After
    public void freshDatabase() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitUntil("the app's background work", () -> done.getCount() == 0);
        java.lang.reflect.Field instance = ADARoomDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((ADARoomDatabase) instance.get(null)).close();
        }
        instance.set(null, null);
        System.clearProperty("msal.account");
    }

    private static MainActivity signedIn(String user, String password) {
        LoginActivity login = LoginTest.startToLogin();
        LoginTest.signIn(login, user, password);
        return follow(login, MainActivity.class);
    }

    static LoginActivity signingInWithMicrosoft() {
        System.setProperty("msal.account", "somchai@acme.example");
        LoginActivity login = LoginTest.startToLogin();
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.button_login_ms).performClick();
        return login;
    }

    /** Waits for the activity to start the expected one, which is not opened: the app is closed there. */
    private static void started(Activity from, Class<?> expected) {
        waitUntil(expected.getSimpleName(), () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(expected.getName());
        });
    }

    private static AlertDialog dialog() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Fragment shown(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
    }

    private ADAUser storedUser() throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> new ADA(app).isUserLogin()).get();
    }

    @Test
    public void newerVersionOffersTheUpdateOrLaterAndLaterIsRemembered() {
        server.data().obj("app_version").addProperty("latest_version", "9.0.0");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AlertDialog dialog = dialog();
        assertEquals(splash.getString(R.string.message_force_update) + " (9.0.0)", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        follow(splash, LoginActivity.class);

        ShadowDialog.reset();
        follow(Robolectric.buildActivity(SplashScreen.class).setup().get(), LoginActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forcedUpdateOnlyOpensTheUpdatePage() {
        server.data().obj("app_version").addProperty("latest_version", "9.0.0");
        server.data().obj("app_version").addProperty("force_update", true);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AlertDialog dialog = dialog();
        assertEquals(splash.getString(R.string.message_update) + " (9.0.0)", message(dialog));
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] view = new Intent[1];
        waitUntil("the update page", () -> (view[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals(server.url() + "/ada-saas/download/app", view[0].getDataString());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void storedSessionReconnectsWithTheSodiumHandshake() {
        signedIn("somchai@acme.example", "somchai123");
        int from = server.requests().size();
        follow(LoginTest.startToLogin(), MainActivity.class);

        assertTrue(server.requests().lastIndexOf("POST /ada-saas/sodium-handshake") >= from);
        String secret = app.getSharedPreferences("libsodium-user-prefs", Context.MODE_PRIVATE).getString("secret", null);
        String udid = DeviceUtils.getDeviceID(app);
        assertEquals(server.data().sodiumSecrets.get(udid), Base64.encodeToString(Base64.decode(secret, Base64.DEFAULT), Base64.NO_WRAP));
    }

    @Test
    public void aStartThatCannotReachTheServerStillOpensTheLogin() {
        server.close();
        LoginTest.startToLogin();
    }

    @Test
    public void oldPreferencesAreMigratedThenCleared() throws Exception {
        app.getSharedPreferences("ada_preference", Context.MODE_PRIVATE).edit()
                .putString("stringUserForJSON", "{\"id\":101,\"usid\":\"SOMCHAI\",\"user_name\":\"Somchai Jaidee\",\"user_group\":\"ACME\"}")
                .putString("stringThemeForJSON", "{\"id\":1,\"code\":\"ACME\",\"bg_color\":\"#1E5AA8\"}")
                .putString("ada_client_code", "ACME").commit();
        server.data().sessions.put(DeviceUtils.getDeviceID(app), "SOMCHAI@ACME");

        MainActivity main = follow(LoginTest.startToLogin(), MainActivity.class);
        assertEquals("SOMCHAI", storedUser().usid);
        waitUntil("the home tab", () -> shown(main) instanceof HomeFragment);
        SharedPreferences old = app.getSharedPreferences("ada_preference", Context.MODE_PRIVATE);
        assertFalse(old.contains("stringUserForJSON") || old.contains("stringThemeForJSON") || old.contains("ada_client_code"));
    }

    @Test
    public void signInWithMicrosoftOpensMain() {
        follow(signingInWithMicrosoft(), MainActivity.class);
        assertEquals("SOMCHAI@ACME", server.data().sessions.get(DeviceUtils.getDeviceID(app)));
    }

    @Test
    public void storedMicrosoftAccountRefreshesItsTokenAndSignsInByToken() {
        started(signingInWithMicrosoft(), MainActivity.class);
        server.data().sessions.clear();
        int from = server.requests().size();

        follow(LoginTest.startToLogin(), MainActivity.class);
        assertTrue(server.requests().lastIndexOf("POST /ada-saas/rest/user/signIn-with-token") >= from);
        assertEquals("SOMCHAI@ACME", server.data().sessions.get(DeviceUtils.getDeviceID(app)));
    }

    @Test
    public void microsoftAccountThatCannotRefreshIsLoggedOut() throws Exception {
        started(signingInWithMicrosoft(), MainActivity.class);
        app.getSharedPreferences("com.microsoft.identity.client.single_account_credential_cache", Context.MODE_PRIVATE).edit().clear().commit();

        follow(Robolectric.buildActivity(SplashScreen.class).setup().get(), LoginActivity.class);
        assertTrue(ShadowToast.showedToast("Invalid token. Please login again."));
        assertNull(server.data().sessions.get(DeviceUtils.getDeviceID(app)));
        assertNull(storedUser());
    }

    @Test
    public void languageSwitchRelabelsTheLogin() {
        LoginActivity login = LoginTest.startToLogin();
        TextView button = login.findViewById(R.id.txt_login_ws);
        assertEquals("เข้าสู่ระบบด้วย Microsoft", button.getText().toString());
        login.findViewById(R.id.text_login_changeLanguage).performClick();
        assertEquals("Sign in with Microsoft", button.getText().toString());
        assertTrue(texts(login).contains("เปลี่ยนเป็นภาษาไทย"));
        login.findViewById(R.id.text_login_changeLanguage).performClick();
        assertEquals("เข้าสู่ระบบด้วย Microsoft", button.getText().toString());
    }

    @Test
    public void consentIsAskedOnceAndAcceptingOpensHome() {
        MainActivity main = signedIn("somsri@acme.example", "somsri123");
        ConsentActivity consent = follow(main, ConsentActivity.class);
        assertTrue(texts(consent).toString().contains("ข้าพเจ้ายินยอมให้บริษัทเก็บและใช้ข้อมูลส่วนบุคคล"));
        consent.findViewById(R.id.acceptButton).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivity home = follow(consent, MainActivity.class);
        waitUntil("the home tab", () -> shown(home) instanceof HomeFragment);
        assertTrue(server.data().userByEmail("somsri@acme.example").get("consent_accepted").getAsBoolean());

        MainActivity again = follow(LoginTest.startToLogin(), MainActivity.class);
        waitUntil("the home tab", () -> shown(again) instanceof HomeFragment);
        for (Intent next; (next = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(next.getComponent()).contains("ConsentActivity"));
        }
    }

    @Test
    public void userTheServerNoLongerKnowsIsLoggedOut() throws Exception {
        LoginActivity login = LoginTest.startToLogin();
        LoginTest.signIn(login, "somchai@acme.example", "somchai123");
        started(login, MainActivity.class);
        server.data().sessions.clear();

        follow(follow(LoginTest.startToLogin(), MainActivity.class), LoginActivity.class);
        assertTrue(ShadowToast.showedToast("User expired or no user information"));
        assertNull(storedUser());
    }

    @Test
    public void mainScreenTabsBadgesQrAndRegistration() {
        MainActivity main = signedIn("somchai@acme.example", "somchai123");
        int inbox = 0, chat = 0;
        for (JsonElement e : server.data().arr("inbox")) {
            JsonObject m = e.getAsJsonObject();
            inbox += m.get("user").getAsString().equals("SOMCHAI@ACME") && !m.get("read").getAsBoolean() ? 1 : 0;
        }
        for (JsonElement e : server.data().arr("chat_rooms")) {
            JsonObject unread = e.getAsJsonObject().getAsJsonObject("unread");
            chat += unread != null && unread.has("SOMCHAI@ACME") ? unread.get("SOMCHAI@ACME").getAsInt() : 0;
        }
        String inboxCount = String.valueOf(inbox), chatCount = String.valueOf(chat);
        TextView inboxBadge = main.findViewById(R.id.tv_count_un_click);
        TextView chatBadge = main.findViewById(R.id.tv_count_people_un_click);
        waitUntil("the badges", () -> inboxBadge.getText().toString().equals(inboxCount) && chatBadge.getText().toString().equals(chatCount));
        waitUntil("the home tab", () -> shown(main) instanceof HomeFragment);
        assertTrue(texts(main).containsAll(Arrays.asList("หน้าหลัก", "ติดต่อ", "บริการ", "ข้อความ", "โปรไฟล์")));

        int[] tabs = {R.id.navigation_contact, R.id.navigation_services, R.id.navigation_inbox, R.id.navigation_profile, R.id.navigation_home};
        Class<?>[] fragments = {ContactFragment.class, ServicesFragment.class, InboxFragment.class, ProfileFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            Class<?> expected = fragments[i];
            waitUntil(expected.getSimpleName(), () -> expected.isInstance(shown(main)));
            if (expected == ContactFragment.class) {
                assertTrue(texts(main).contains("ค้นหาบุคคลและบริการ"));
            }
        }

        waitUntil("the push token and VoIP registration", () -> server.data().arr("devices").size() >= 2);
        for (JsonElement e : server.data().arr("devices")) {
            JsonObject device = e.getAsJsonObject();
            assertEquals("SOMCHAI@ACME", device.get("user").getAsString());
            if (!device.get("voip").getAsBoolean()) {
                assertEquals("", device.get("lat").getAsString());
                assertEquals("", device.get("lng").getAsString());
            }
        }

        main.findViewById(R.id.fab).performClick();
        assertTrue(follow(main, QRCodeActivity.class).getIntent().getBooleanExtra("event", false));
    }

    /** Android restores the main screen in a new process, one that never had a user, with none stored. */
    @Test
    public void mainScreenRestoredWithNoUserStoredOpensTheLoginWithoutACrash() {
        ReflectionHelpers.setStaticField(ADAApplication.class, "currentUser", null);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            follow(Robolectric.buildActivity(MainActivity.class).setup(new Bundle()).get(), LoginActivity.class);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
        assertEquals(List.of(), crashes);
    }
}
