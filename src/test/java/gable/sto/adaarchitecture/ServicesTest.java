package gable.sto.adaarchitecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gable.sto.adaarchitecture.ui.MainActivity;
import gable.sto.adaarchitecture.ui.home.HomeFragment;
import gable.sto.adaarchitecture.ui.login.LoginActivity;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_present.DetailPresentActivity;
import gable.sto.adaarchitecture.ui.services.WebViewActivity;
import gable.sto.adaarchitecture.ui.services.event.EventRegisterActivity;
import gable.sto.adaarchitecture.ui.services.event.EventWebViewActivity;
import gable.sto.adaarchitecture.ui.services.qrcode.QRCodeActivity;
import gable.sto.adaarchitecture.ui.services.qrcode.QRCodeScanner;
import gable.sto.adaarchitecture.utils.FullGalleryActivity;

/** Jobs 27-31 and 36: QR codes, event registration and review, the event admin page, web features. */
public class ServicesTest extends AppTest {

    /** The app starts in Thai: the service names as it lists them. */
    static final String EVENTS = "ลงทะเบียนงานกิจกรรม";
    static final String QUIZ = "แบบทดสอบและโหวต";

    static MainActivity signedIn() {
        LoginActivity login = LoginTest.startToLogin();
        LoginTest.signIn(login, "somchai@acme.example", "somchai123");
        MainActivity main = follow(login, MainActivity.class);
        waitUntil("the home screen", () -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeFragment));
        return main;
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Services tab, then the row of the named service. */
    static void openService(MainActivity main, String name) {
        main.findViewById(R.id.navigation_services).performClick();
        clickText(main, name);
    }

    /** Clicks the view the user sees the text on (its nearest clickable ancestor). */
    static void clickText(Activity activity, String text) {
        View[] found = new View[1];
        waitUntil("\"" + text + "\" on screen", () -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null);
        View view = found[0];
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = find(((ViewGroup) view).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    static AlertDialog dialogSaying(String message) {
        waitUntil("a dialog saying " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The QR button, then the capture activity hands back the code as zxing's does. */
    static QRCodeActivity scan(MainActivity main, String contents) {
        main.findViewById(R.id.fab).performClick();
        QRCodeActivity qr = follow(main, QRCodeActivity.class);
        IntentForResult camera = shadowOf(qr).getNextStartedActivityForResult();
        assertEquals(QRCodeScanner.class.getName(), camera.intent.getComponent().getClassName());
        shadowOf(qr).getNextStartedActivity();
        shadowOf(qr).callOnActivityResult(camera.requestCode, Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, contents));
        return qr;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private String eventForm(int id) {
        return server.url() + "/ada-saas/event-register-form.jsp?id=" + id;
    }

    private JsonObject event(int id) {
        return server.data().find("events", "id", id);
    }

    @Test
    public void aQrImagePickedInTheGalleryIsDecodedAndActedOn() throws Exception {
        BitMatrix code = new QRCodeWriter().encode(eventForm(1), BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ContentValues media = new ContentValues();
        media.put(MediaStore.Images.Media.DISPLAY_NAME, "event.png");
        media.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri stored = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
        try (Cursor row = app().getContentResolver().query(stored, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            ImageIO.write(image, "png", file);
        }
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        MainActivity main = signedIn();
        main.findViewById(R.id.fab).performClick();
        QRCodeActivity qr = follow(main, QRCodeActivity.class);
        IntentForResult camera = shadowOf(qr).getNextStartedActivityForResult();
        shadowOf(qr).getNextStartedActivity();
        QRCodeScanner scanner = Robolectric.buildActivity(QRCodeScanner.class, camera.intent).setup().get();
        scanner.findViewById(R.id.layoutGallery).performClick();
        IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        FullGalleryActivity gallery = Robolectric.buildActivity(FullGalleryActivity.class, pick.intent).setup().get();
        RecyclerView images = gallery.findViewById(R.id.recyclerviewFullGallery);
        waitUntil("the gallery", () -> images.getChildCount() == 1);
        images.getChildAt(0).performClick();
        shadowOf(scanner).callOnActivityResult(pick.requestCode, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        shadowOf(qr).callOnActivityResult(camera.requestCode, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertEquals(eventForm(1), follow(qr, EventRegisterActivity.class).getIntent().getStringExtra("url"));
        assertTrue(qr.isFinishing());
    }

    @Test
    public void trackingLinksUrlsAndTextEachDoWhatTheirKindSays() {
        MainActivity main = signedIn();
        QRCodeActivity qr = scan(main, server.url() + "/ada-saas/tracking/present?id=7#top");
        Intent present = shadowOf(qr).getNextStartedActivity();
        assertEquals(DetailPresentActivity.class.getName(), present.getComponent().getClassName());
        assertEquals("7", present.getStringExtra("PRESENT_ID"));
        assertTrue(qr.isFinishing());

        qr = scan(main, server.url() + "/ada-saas/tracking/present");
        for (Intent next; (next = shadowOf(qr).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
        assertTrue(qr.isFinishing());

        qr = scan(main, "https://www.example.com/news");
        press(dialogSaying("https://www.example.com/news"), DialogInterface.BUTTON_POSITIVE);
        Intent tab = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://www.example.com/news", tab.getDataString());

        qr = scan(main, "Wi-Fi acme-guest");
        press(dialogSaying("Wi-Fi acme-guest"), DialogInterface.BUTTON_POSITIVE);
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        assertEquals("Wi-Fi acme-guest", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aPageLinkGetsTheMicrosoftTokenOnlyOnTheAppsOwnHost() {
        try {
            MainActivity main = follow(StartTest.signingInWithMicrosoft(), MainActivity.class);
            BusTest.atHome(main);
            for (String link : new String[] {server.url() + "/ada-saas/survey.jsp", "https://survey.example/form.jsp"}) {
                QRCodeActivity qr = scan(main, link);
                press(dialogSaying(link), DialogInterface.BUTTON_POSITIVE);
                Uri opened = shadowOf(qr).getNextStartedActivity().getData();
                assertEquals(link, link.startsWith(server.url()), opened.getQueryParameter("accessToken") != null);
            }
        } finally {
            System.clearProperty("msal.account");
        }
    }

    @Test
    public void eventRegisterListsTheUsersEvents() {
        MainActivity main = signedIn();
        openService(main, EVENTS);
        waitUntil("the registered event", () -> texts(main).contains("Team Building"));
        assertTrue(!texts(main).contains("Annual Seminar"));
    }

    @Test
    public void theEventFormShowsTheEventAndRegistersWithTheLocationOnce() {
        MainActivity main = signedIn();
        EventRegisterActivity form = follow(scan(main, eventForm(1)), EventRegisterActivity.class);
        EventRegisterActivity again = Robolectric.buildActivity(EventRegisterActivity.class, form.getIntent()).setup().get();
        waitUntil("the event", () -> texts(form).contains("Annual Seminar") && texts(again).contains("Annual Seminar"));

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.7563);
        here.setLongitude(100.5018);
        here.setTime(System.currentTimeMillis());
        shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        form.findViewById(R.id.btnRegiser).performClick();
        dialogSaying(form.getString(R.string.label_event_register_success));
        JsonElement last = event(1).getAsJsonArray("members").get(1);
        assertEquals("SOMCHAI", last.getAsJsonObject().get("user_id").getAsString());
        assertEquals(13.7563, last.getAsJsonObject().get("lat").getAsDouble(), 1e-9);
        assertEquals(100.5018, last.getAsJsonObject().get("lng").getAsDouble(), 1e-9);

        again.findViewById(R.id.btnRegiser).performClick();
        dialogSaying(form.getString(R.string.label_event_registered));
        assertEquals(2, event(1).getAsJsonArray("members").size());

        event(1).getAsJsonArray("members").remove(1);   // with no seat left, the server refuses (result false)
        event(1).add("seats", new JsonArray());
        again.findViewById(R.id.btnRegiser).performClick();
        dialogSaying(form.getString(R.string.label_cant_register_event));
        assertEquals(1, event(1).getAsJsonArray("members").size());
    }

    @Test
    public void aRegisteredEventShowsItsSeatAndTakesAReview() {
        MainActivity main = signedIn();
        openService(main, EVENTS);
        clickText(main, "Team Building");
        waitUntil("the seat and the review form", () -> texts(main).contains("B2") && texts(main).contains("Suggestions"));
        Fragment detail = main.getSupportFragmentManager().getFragments().get(main.getSupportFragmentManager().getFragments().size() - 1);
        LinearLayout form = detail.requireView().findViewById(R.id.layoutMain);
        for (int i = 0; i < form.getChildCount(); i++) {
            View row = form.getChildAt(i);
            if (row instanceof EditText) {
                ((EditText) row).setText("A longer lunch break");
            } else if (row instanceof LinearLayout) {
                ((LinearLayout) row).getChildAt(3).performClick();
            }
        }
        detail.requireView().findViewById(R.id.btnReview).performClick();
        dialogSaying(main.getString(R.string.label_event_review_success));

        StringBuilder stored = new StringBuilder();
        for (JsonElement review : event(2).getAsJsonArray("reviews")) {
            JsonObject r = review.getAsJsonObject();
            if (r.get("member_id").getAsInt() == 2) {
                stored.append(r.get("topic_id")).append(':').append(r.get("rating")).append(r.has("comment") ? r.get("comment") : "").append(' ');
            }
        }
        assertEquals("4:4 5:0\"A longer lunch break\" ", stored.toString());
    }

    @Test
    public void anEventRatedFourShowsFourGoldStars() {
        MainActivity main = signedIn();
        openService(main, EVENTS);
        waitUntil("the registered event", () -> texts(main).contains("Team Building"));
        View row = find(main.getWindow().getDecorView(), "Team Building");
        while (row.findViewById(R.id.layoutStar) == null) {
            row = (View) row.getParent();
        }
        LinearLayout stars = row.findViewById(R.id.layoutStar);
        int gold = 0;
        for (int i = 0; i < stars.getChildCount(); i++) {
            gold += ((TextView) stars.getChildAt(i)).getCurrentTextColor() == Color.parseColor("#FFD700") ? 1 : 0;
        }
        assertEquals(4, gold);
    }

    @Test
    public void aReviewWithoutARatingAsksForOneAndClosesTheLoading() {
        MainActivity main = signedIn();
        openService(main, EVENTS);
        clickText(main, "Team Building");
        waitUntil("the review form", () -> texts(main).contains("Suggestions"));
        main.findViewById(R.id.btnReview).performClick();
        assertEquals(main.getString(R.string.label_event_please_review), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theEventAdminPageOpensByIntentWithTheUsersClientDomain() {
        signedIn();
        String url = server.url() + "/ada-saas/event-admin.jsp?id=1";
        EventWebViewActivity admin = Robolectric.buildActivity(EventWebViewActivity.class,
                new Intent(app(), EventWebViewActivity.class).putExtra("url", url)).setup().get();
        WebView web = admin.findViewById(R.id.webview);
        waitUntil("the admin page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(url + "&adminEmail=SOMCHAI@acme.example", shadowOf(web).getLastLoadedUrl());
        assertTrue(server.requests().contains("GET /ada-saas/client-all"));
    }

    @Test
    public void aWebFeatureOpensItsPageAndTheBridgeGivesTheUsersInfo() throws Exception {
        MainActivity main = signedIn();
        openService(main, "สวัสดิการ");
        WebViewActivity page = follow(main, WebViewActivity.class);
        WebView web = page.findViewById(R.id.webView);
        assertEquals(server.url() + "/ada-saas/web/welfare", shadowOf(web).getLastLoadedUrl());

        WebViewActivity.JavaScriptInterface bridge = (WebViewActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("ADANative");
        Supplier<JSONObject> info = () -> {
            try {
                return new JSONObject(bridge.getADAUserInfo());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        waitUntil("the user's info", () -> info.get().has("userID"));
        assertEquals("SOMCHAI", info.get().getString("userID"));
        assertEquals("ACME", info.get().getString("userGroup"));
        assertEquals("สมชาย ใจดี", info.get().getString("name"));
        assertEquals("somchai@acme.example", info.get().getString("email"));
    }
}
