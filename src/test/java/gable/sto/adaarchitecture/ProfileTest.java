package gable.sto.adaarchitecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import gable.sto.adaarchitecture.ui.MainActivity;
import gable.sto.adaarchitecture.ui.SplashScreen;
import gable.sto.adaarchitecture.ui.login.LoginActivity;
import gable.sto.adaarchitecture.ui.userAgreemant.UserAgreementActivity;
import gable.sto.adaarchitecture.utils.LanguageHelper;
import gable.sto.adaarchitecture.utils.SharedPreferencesUtil;
import gable.sto.adacore.utils.ADALanguage;

/** Jobs 47-58: the Profile tab, sign-out and the settings. */
public class ProfileTest extends AppTest {

    @After
    public void clearProperties() {
        for (String key : new String[]{"msal.account", "remoteconfig.current_app_version",
                "remoteconfig.current_app_version_code", "remoteconfig.application_add_on"}) {
            System.clearProperty(key);
        }
    }

    static MainActivity signedIn() {
        LoginActivity login = LoginTest.startToLogin();
        LoginTest.signIn(login, "somchai@acme.example", "somchai123");
        return follow(login, MainActivity.class);
    }

    /** Opens the Profile tab once the first tab is placed, and waits for the profile. */
    static MainActivity profile(MainActivity main, String position) {
        waitUntil("the first tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.mainFragment) != null);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_profile);
        waitUntil("the profile", () -> texts(main).contains(position));
        return main;
    }

    static MainActivity settings() {
        MainActivity main = profile(signedIn(), "วิศวกรระบบ");
        click(main, main.getString(R.string.profile_label_settings));
        waitUntil("the settings", () -> texts(main).contains(main.getString(R.string.settings_label_what_new)));
        return main;
    }

    /** Clicks the view the user would tap to reach the shown text (the text or its clickable row). */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        waitUntil("the click to settle", () -> true);
    }

    /** The topmost shown text view with the text. */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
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

    private static boolean requested(AppTest test, String prefix) {
        return test.server.requests().stream().anyMatch(r -> r.startsWith(prefix));
    }

    @Test
    public void profileShowsNamePositionAndPictures() { // job 47
        MainActivity main = profile(signedIn(), "วิศวกรระบบ");
        assertTrue(texts(main).containsAll(List.of("สมชาย ใจดี (ชาย)", "Somchai Jaidee", "บริษัท แอคมี จำกัด")));
        waitUntil("the cover and the user's picture", () -> requested(this, "GET /ada-saas/file?id=cover-contact")
                && requested(this, "GET /ada-saas/file?id=user-somchai"));
    }

    @Test
    public void personalDetailsShowTheUsersFields() { // job 48
        MainActivity main = profile(signedIn(), "วิศวกรระบบ");
        click(main, main.getString(R.string.profile_label_personal));
        waitUntil("the personal details", () -> texts(main).containsAll(List.of("somchai@acme.example", "0891110101")));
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
    public void signOutTellsTheServerAndTheNextStartAsksToLogIn() { // job 50
        MainActivity main = profile(signedIn(), "วิศวกรระบบ");
        click(main, main.getString(R.string.profile_label_sign_out));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        follow(main, LoginActivity.class);
        assertTrue(requested(this, "POST /ada-saas/rest/msg-member/signout/"));
        assertTrue(server.data().sessions.isEmpty());
        LoginTest.startToLogin();
    }

    @Test
    public void signOutAfterMicrosoftSignInEndsBothSessionsAndClearsTheStoredUser() { // job 50 rule
        System.setProperty("msal.account", "somchai@acme.example");
        Context app = RuntimeEnvironment.getApplication();
        LoginActivity login = LoginTest.startToLogin();
        login.findViewById(R.id.button_login_ms).performClick();
        MainActivity main = profile(follow(login, MainActivity.class), "วิศวกรระบบ");
        assertTrue(new SharedPreferencesUtil(app).getBoolean("ms_authen", false));

        click(main, main.getString(R.string.profile_label_sign_out));
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(server.data().sessions.size() == 1);
        click(main, main.getString(R.string.profile_label_sign_out));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        follow(main, LoginActivity.class);
        waitUntil("the Microsoft sign-out", () -> app.getSharedPreferences(
                "com.microsoft.identity.client.single_account_credential_cache", Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(new SharedPreferencesUtil(app).getBoolean("ms_authen", true));
        assertNull(app.getSharedPreferences("ada_preference", Context.MODE_PRIVATE).getString("ada-client", null));
        assertTrue(server.data().sessions.isEmpty());
        LoginTest.startToLogin();
    }

    @Test
    public void settingsListTheServersVersionsWithHistoryAndWhatsNew() { // jobs 51, 57
        MainActivity main = settings();
        assertTrue(requested(this, "GET /ada-saas/rest/features/get-tutorial"));
        click(main, main.getString(R.string.settings_label_version));
        waitUntil("the version history", () -> texts(main).containsAll(List.of("1.0.0", "0.9.0", "0.8.0",
                "First release: contacts, inbox, news.")));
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
        MainActivity again = profile(follow(splash, MainActivity.class), "System Engineer");
        assertTrue(texts(again).contains("Somchai Jaidee (ชาย)"));
    }

    @Test
    public void languageSwitchAsksFirstAndSwitchesBothWays() { // job 52 rule
        MainActivity main = settings();
        click(main, main.getString(R.string.settings_label_display_settings));
        click(main, main.getString(R.string.settings_label_switch_language));
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ADALanguage.THAI, LanguageHelper.Companion.getApplicationLanguage(main));
        assertNull(shadowOf(main).getNextStartedActivity());

        LanguageHelper.Companion.setApplicationLanguage(main, ADALanguage.ENGLISH);
        click(main, main.getString(R.string.settings_label_switch_language));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        follow(main, SplashScreen.class);
        assertEquals(ADALanguage.THAI, LanguageHelper.Companion.getApplicationLanguage(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void clearCacheEmptiesTheCache() throws Exception { // job 53
        MainActivity main = settings();
        File cached = new File(main.getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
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
        waitUntil("the caller's name", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvName) != null
                && "สมศรี รักดี".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvName)).getText().toString()));
    }

    @Test
    public void voipSwitchRegistersVoipWithTheServer() { // job 55
        MainActivity main = settings();
        click(main, main.getString(R.string.settings_label_voip));
        click(main, main.getString(R.string.settings_label_voip));
        main.findViewById(R.id.switch_show_call).performClick();
        waitUntil("the VoIP registration", () -> {
            for (JsonElement device : server.data().arr("devices")) {
                if (device.getAsJsonObject().get("voip").getAsBoolean()) {
                    return true;
                }
            }
            return false;
        });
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
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("support@vendor.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Device Name: "));

        click(main, main.getString(R.string.label_privacy_policy));
        assertEquals("https://www.vendor.example/about/privacy-policy/", shadowOf(main).getNextStartedActivity().getDataString());

        ComponentName addOn = new ComponentName("com.example.addon", "com.example.addon.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = addOn.getPackageName();
        shadowOf(main.getPackageManager()).installPackage(info);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(addOn);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(addOn, launcher);
        click(main, main.getString(R.string.label_add_on));
        waitUntil("the add-on apps", () -> texts(main).containsAll(List.of("Add-on One", "Add-on Two")));
        click(main, "Add-on One");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(addOn, open.getComponent());
        assertEquals("ada-contact-request-info", open.getStringExtra("dataType"));
        click(main, "Add-on Two");
        assertEquals("market://details?id=com.example.other", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
