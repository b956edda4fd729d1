package gable.sto.adaarchitecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import gable.sto.adaarchitecture.ui.MainActivity;
import gable.sto.adaarchitecture.ui.SplashScreen;
import gable.sto.adaarchitecture.ui.login.LoginActivity;
import gable.sto.adaarchitecture.ui.userAgreemant.UserAgreementActivity;
import gable.sto.adaarchitecture.utils.BroadcastReceiver;
import gable.sto.adaarchitecture.utils.LanguageHelper;
import gable.sto.adaarchitecture.utils.SharedPreferencesUtil;
import gable.sto.adacore.ADA;
import gable.sto.adacore.db.ADAUser;
import gable.sto.adacore.utils.ADALanguage;

/** Jobs 47-58: the Profile tab, sign-out and the settings (on a tall screen, so the lists show whole). */
@Config(qualifiers = "h1600dp")
public class ProfileTest extends AppTest {

    @After
    public void clearProperties() {
        System.getProperties().keySet().removeIf(key -> key.toString().matches("msal\\..*|remoteconfig\\..*"));
    }

    static MainActivity signedIn() {
        LoginActivity login = LoginTest.startToLogin();
        LoginTest.signIn(login, "somchai@acme.example", "somchai123");
        return follow(login, MainActivity.class);
    }

    static void waitForTexts(Activity activity, String... expected) {
        waitUntil(List.of(expected).toString(), () -> texts(activity).containsAll(List.of(expected)));
    }

    /** Opens the Profile tab once the first tab has loaded, and waits for the profile. */
    MainActivity profile(MainActivity main, String position) {
        BusTest.atHome(main);
        long[] quiet = {0, -1};
        waitUntil("the first tab to load", () -> {
            if (server.requests().size() != quiet[1]) {
                quiet[0] = System.currentTimeMillis();
                quiet[1] = server.requests().size();
            }
            return main.getSupportFragmentManager().findFragmentById(R.id.mainFragment) != null
                    && System.currentTimeMillis() - quiet[0] > 1500;
        });
        while (shadowOf(main).getNextStartedActivity() != null) {
            // passes over the screens started on the way here
        }
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_profile);
        waitForTexts(main, position);
        return main;
    }

    MainActivity settings() {
        MainActivity main = profile(signedIn(), "วิศวกรระบบ");
        click(main, main.getString(R.string.profile_label_settings));
        waitForTexts(main, main.getString(R.string.settings_label_what_new));
        return main;
    }

    /** Clicks the topmost shown text, or the row holding it. */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        waitUntil("the click to settle", () -> true);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static List<String> dialogTexts() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return List.of(String.valueOf(shadowOf(dialog).getTitle()), String.valueOf(shadowOf(dialog).getMessage()));
    }

    static void answerDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        waitUntil("the answer to settle", () -> true);
    }

    /** The signed-in user the app keeps (read off the main thread, as Room wants). */
    static ADAUser storedUser(Context context) throws InterruptedException {
        ADAUser[] user = new ADAUser[1];
        Thread reader = new Thread(() -> user[0] = new ADA(context).isUserLogin());
        reader.start();
        reader.join();
        return user[0];
    }

    private boolean requested(String prefix) {
        return server.requests().stream().anyMatch(r -> r.startsWith(prefix));
    }

    @Test
    public void profileShowsNamePositionAndPictures() { // job 47
        MainActivity main = profile(signedIn(), "วิศวกรระบบ");
        assertTrue(texts(main).containsAll(List.of("สมชาย ใจดี (ชาย)", "Somchai Jaidee", "บริษัท แอคมี จำกัด")));
        waitUntil("the cover and the user's picture", () -> requested("GET /ada-saas/file?id=cover-contact")
                && requested("GET /ada-saas/file?id=user-somchai"));
    }

    @Test
    public void personalDetailsShowTheUsersFields() { // job 48
        MainActivity main = profile(signedIn(), "วิศวกรระบบ");
        click(main, main.getString(R.string.profile_label_personal));
        waitForTexts(main, "somchai@acme.example", "0891110101");
    }

    @Test
    public void userAgreementShowsTheServersConsentText() { // job 49
        MainActivity main = profile(signedIn(), "วิศวกรระบบ");
        click(main, main.getString(R.string.profile_label_user_consent));
        UserAgreementActivity agreement = follow(main, UserAgreementActivity.class);
        TextView text = agreement.findViewById(R.id.dataTextView);
        waitUntil("the consent text", () -> text.getText().toString().contains("ข้าพเจ้ายินยอมให้บริษัทเก็บ"));
    }

    @Test
    public void signOutTellsTheServerAndTheNextStartAsksToLogIn() throws Exception { // job 50
        MainActivity main = profile(signedIn(), "วิศวกรระบบ");
        click(main, main.getString(R.string.profile_label_sign_out));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        follow(main, LoginActivity.class);
        assertTrue(requested("POST /ada-saas/rest/msg-member/signout/"));
        assertTrue(server.data().sessions.isEmpty());
        assertNull(storedUser(main));
        LoginTest.startToLogin();
    }

    @Test
    public void signOutAfterMicrosoftSignInEndsBothSessionsAndClearsTheStoredUser() throws Exception { // job 50 rule
        System.setProperty("msal.account", "somchai@acme.example");
        Context app = RuntimeEnvironment.getApplication();
        LoginActivity login = LoginTest.startToLogin();
        login.findViewById(R.id.button_login_ms).performClick();
        MainActivity main = profile(follow(login, MainActivity.class), "วิศวกรระบบ");
        assertTrue(new SharedPreferencesUtil(app).getBoolean("ms_authen", false));

        click(main, main.getString(R.string.profile_label_sign_out));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        follow(main, LoginActivity.class);
        waitUntil("the Microsoft sign-out", () -> app.getSharedPreferences(
                "com.microsoft.identity.client.single_account_credential_cache", Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(new SharedPreferencesUtil(app).getBoolean("ms_authen", true));
        assertNull(app.getSharedPreferences("ada_preference", Context.MODE_PRIVATE).getString("ada-client", null));
        assertTrue(server.data().sessions.isEmpty());
        assertNull(storedUser(app));
    }

    @Test
    public void settingsListTheServersVersionsWithHistoryAndWhatsNew() { // jobs 51, 57
        MainActivity main = settings();
        assertTrue(requested("GET /ada-saas/rest/features/get-tutorial"));
        click(main, main.getString(R.string.settings_label_version));
        waitForTexts(main, "1.0.0", "0.9.0", "0.8.0", "First release: contacts, inbox, news.");
        main.onBackPressed();
        click(main, main.getString(R.string.settings_label_what_new));
        assertTrue(dialogTexts().contains("Meeting rooms, messenger tracking and shuttle bus."));
    }

    @Test
    public void languageSwitchRestartsAtSplashInTheChosenLanguage() { // job 52
        MainActivity main = settings();
        click(main, main.getString(R.string.settings_label_display_settings));
        click(main, main.getString(R.string.settings_label_switch_language));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        SplashScreen splash = follow(main, SplashScreen.class);
        assertEquals(ADALanguage.ENGLISH, LanguageHelper.Companion.getApplicationLanguage(splash));
        profile(follow(follow(splash, LoginActivity.class), MainActivity.class), "System Engineer");
    }

    @Test
    public void languageSwitchAsksFirstAndSwitchesBothWays() { // job 52 rule
        MainActivity main = settings();
        click(main, main.getString(R.string.settings_label_display_settings));
        String language = main.getString(R.string.settings_label_switch_language);
        click(main, language);
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ADALanguage.THAI, LanguageHelper.Companion.getApplicationLanguage(main));
        assertNull(shadowOf(main).getNextStartedActivity());

        LanguageHelper.Companion.setApplicationLanguage(main, ADALanguage.ENGLISH);
        click(main, language);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        follow(main, SplashScreen.class);
        assertEquals(ADALanguage.THAI, LanguageHelper.Companion.getApplicationLanguage(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void clearCacheEmptiesTheCache() throws Exception { // job 53
        MainActivity main = settings();
        File cached = new File(main.getCacheDir(), "cached.bin");
        assertTrue(cached.createNewFile());
        click(main, main.getString(R.string.settings_label_clear_cache));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(cached.exists());
        assertEquals(main.getString(R.string.settings_label_clear_cache_data_finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callIdentificationAsksForTheOverlayAndNamesTheRingingCaller() { // job 54
        MainActivity main = settings();
        click(main, main.getString(R.string.settings_label_call_identification_settings));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        ShadowSettings.setCanDrawOverlays(false);
        main.findViewById(R.id.switch_show_call).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        main.findViewById(R.id.switch_show_call).performClick();
        main.findViewById(R.id.switch_show_call).performClick();
        waitUntil("the setting", () -> new SharedPreferencesUtil(main).getBoolean("show_identification", false));
        assertTrue(texts(main).contains(main.getString(R.string.label_enabled)));

        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "081-111-0102");
        RuntimeEnvironment.getApplication().sendBroadcast(ringing);
        Dialog[] caller = new Dialog[1];
        waitUntil("the caller's card", () -> (caller[0] = ReflectionHelpers.getStaticField(BroadcastReceiver.class, "dialog")) != null
                && caller[0].isShowing());
        assertEquals("Somsri Rakdee", ((TextView) caller[0].findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void voipSwitchRegistersVoipWithTheServer() { // job 55
        MainActivity main = settings();
        click(main, main.getString(R.string.settings_label_voip));
        main.findViewById(R.id.switch_show_call).performClick();
        waitUntil("the VoIP registration", () -> server.data().arr("devices").toString().contains("\"voip\":true"));
        assertTrue(new SharedPreferencesUtil(main).getBoolean("show_voip", false));
    }

    @Test
    public void checkForANewVersionOffersTheStoreWhenRemoteConfigIsNewer() { // job 56
        System.setProperty("remoteconfig.current_app_version", "1.3.0");
        System.setProperty("remoteconfig.current_app_version_code", "150");
        MainActivity main = settings();
        click(main, main.getString(R.string.settings_label_check_new_version));
        assertTrue(dialogTexts().containsAll(List.of(main.getString(R.string.settings_label_version_title_now, "1.3.0"),
                "Meeting rooms, messenger tracking and shuttle bus.")));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=gable.sto.adaarchitecture",
                shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void checkForANewVersionSaysLatestWhenRemoteConfigIsNotNewer() { // job 56 rule
        MainActivity main = settings();
        String latest = main.getString(R.string.settings_label_version_title_old, "1.2.74");
        for (String code : new String[]{null, "143", "100"}) {
            if (code != null) {
                System.setProperty("remoteconfig.current_app_version_code", code);
            }
            click(main, main.getString(R.string.settings_label_check_new_version));
            assertTrue(code, dialogTexts().contains(latest));
            answerDialog(DialogInterface.BUTTON_POSITIVE);
        }
        System.setProperty("remoteconfig.current_app_version_code", "144");
        click(main, main.getString(R.string.settings_label_check_new_version));
        assertFalse(dialogTexts().contains(latest));
    }

    @Test
    public void supportMailPrivacyPolicyAndAddOnApps() { // job 58
        System.setProperty("remoteconfig.application_add_on", "[{\"package\":\"com.example.addon\",\"application_name\":\"Add-on One\","
                + "\"description\":\"Installed\"},{\"package\":\"com.example.other\",\"application_name\":\"Add-on Two\",\"description\":\"Not installed\"}]");
        MainActivity main = settings();
        click(main, main.getString(R.string.settings_label_contact_us));
        Intent[] mail = new Intent[1];
        waitUntil("the mail chooser", () -> (mail[0] = shadowOf(main).getNextStartedActivity()) != null);
        Intent send = mail[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@vendor.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Device Name: "));

        click(main, main.getString(R.string.label_privacy_policy));
        assertEquals("https://www.vendor.example/about/privacy-policy/", shadowOf(main).getNextStartedActivity().getDataString());

        ComponentName addOn = new ComponentName("com.example.addon", "com.example.addon.Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(addOn);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(addOn, launcher);
        click(main, main.getString(R.string.label_add_on));
        waitForTexts(main, "Add-on One", "Add-on Two");
        click(main, "Add-on One");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(addOn, open.getComponent());
        assertEquals("ada-contact-request-info", open.getStringExtra("dataType"));
        click(main, "Add-on Two");
        assertEquals("market://details?id=com.example.other", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
