package gable.sto.adaarchitecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import gable.sto.adaarchitecture.ui.MainActivity;
import gable.sto.adaarchitecture.ui.login.LoginActivity;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_favorite.DetailFavoriteActivity;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_present.DetailPresentActivity;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_list_all_favorite.ListAllFavoriteActivity;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_list_all_present.ListAllPresentActivity;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_messenger_tracking.MessengerTrackingActivity;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_send_document.SendDocumentActivity;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_send_document.WebViewLocationActivity;

/** Jobs 41-46: the "parcel" service (messenger tracking), signed in as SOMCHAI. */
public class TrackingTest extends AppTest {

    /** Signs in and opens the "parcel" service from the services tab. */
    static MessengerTrackingActivity openTracking() {
        LoginActivity login = LoginTest.startToLogin();
        LoginTest.signIn(login, "somchai@acme.example", "somchai123");
        MainActivity main = follow(login, MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_services);
        click(main, R.id.serviceListRecyclerView, "ส่งเอกสาร", 0);
        MessengerTrackingActivity tracking = follow(main, MessengerTrackingActivity.class);
        waitUntil("the recent requests", () -> row(tracking, R.id.trackingRecyclerView, "TRK000003") != null);
        return tracking;
    }

    /** Waits for the row of the list that shows the text, then clicks it (or its view with the id). */
    static void click(Activity activity, int list, String text, int id) {
        View[] row = new View[1];
        waitUntil("a row showing " + text, () -> (row[0] = row(activity, list, text)) != null || scrollOn(activity.findViewById(list)));
        (id == 0 ? row[0] : row[0].findViewById(id)).performClick();
    }

    /** Scrolls the list one row on, as the user would to bring later rows in; false. */
    static boolean scrollOn(RecyclerView list) {
        if (list != null && list.getChildCount() > 0) {
            list.scrollBy(0, list.getChildAt(0).getHeight());
        }
        return false;
    }

    static View row(Activity activity, int list, String text) {
        RecyclerView view = activity.findViewById(list);
        for (int i = 0; view != null && i < view.getChildCount(); i++) {
            if (shows(view.getChildAt(i), text)) {
                return view.getChildAt(i);
            }
        }
        return null;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    static String text(Activity activity, int field) {
        return ((TextView) activity.findViewById(field)).getText().toString();
    }

    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Opens the map for a location field; the page hands back the place it picked. */
    static void pickLocation(SendDocumentActivity send, int field, String place) {
        send.findViewById(field).performClick();
        ShadowActivity.IntentForResult started = shadowOf(send).getNextStartedActivityForResult();
        WebViewLocationActivity map = Robolectric.buildActivity(WebViewLocationActivity.class, started.intent).setup().get();
        WebView page = map.findViewById(R.id.locationWebView);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/map/search-location?user="));
        ((WebViewLocationActivity.JavaScriptInterface) shadowOf(page).getJavascriptInterface("ADANative")).sendLocation(place);
        assertTrue(map.isFinishing());
        shadowOf(send).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    JsonObject request(int id) {
        return server.data().find("tracking_requests", "id", id);
    }

    @Test
    public void recentRequestsAndFavouriteTemplates() {
        MessengerTrackingActivity tracking = openTracking();
        assertTrue(texts(tracking).contains("TRK000003"));
        // the favourite template (seed: HQ Building -> Branch 1) in its own row
        RecyclerView favourites = tracking.findViewById(R.id.favoriteRecyclerView);
        assertTrue(shows(favourites, "HQ Building") && shows(favourites, "Branch 1"));
    }

    @Test
    public void allRequestsSearchedAndPaged() {
        JsonArray requests = server.data().arr("tracking_requests");
        for (int id = 4; id <= 12; id++) {
            JsonObject copy = requests.get(2).getAsJsonObject().deepCopy();
            copy.addProperty("id", id);
            copy.addProperty("tracking_code", String.format("TRK%06d", id));
            requests.add(copy);
        }
        MessengerTrackingActivity tracking = openTracking();
        tracking.findViewById(R.id.abIconRight).performClick();
        ListAllPresentActivity all = follow(tracking, ListAllPresentActivity.class);
        RecyclerView list = all.findViewById(R.id.listAllPresentRecyclerView);
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 10);

        list.smoothScrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 12);
        assertTrue(server.requests().contains("POST /ada-saas/rest/tracking/get-request"));

        type(all, R.id.searchView, "leave forms");
        ((EditText) all.findViewById(R.id.searchView)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the search result", () -> list.getAdapter().getItemCount() == 1 && texts(all).contains("TRK000002"));
    }

    @Test
    public void newRequestWithMapLocationsIsStoredAndItsCodeShown() {
        MessengerTrackingActivity tracking = openTracking();
        tracking.findViewById(R.id.fab).performClick();
        SendDocumentActivity send = follow(tracking, SendDocumentActivity.class);
        waitUntil("the sender from the profile", () -> text(send, R.id.fromPhoneNoTextInputEditText).equals("0811110101"));

        pickLocation(send, R.id.fromLocationTextInputEditText, "{\"name\":\"HQ Building\",\"address\":\"1 Silom Road\",\"lat\":\"13.7563\",\"lon\":100.5018}");
        pickLocation(send, R.id.destinationLocationTextInputEditText, "{\"name\":\"Port Office\",\"address\":\"5 Harbour Road\",\"lat\":\"13.7\",\"lon\":100.6}");
        assertEquals("Port Office 5 Harbour Road", text(send, R.id.destinationLocationTextInputEditText));
        type(send, R.id.fromDesLocationTextInputEditText, "Floor 7");
        type(send, R.id.destinationNameTextInputEditText, "Mali Suksan");
        type(send, R.id.destinationPhoneNoTextInputEditText, "0812345678");
        type(send, R.id.destinationDesLocationTextInputEditText, "Front desk");
        type(send, R.id.destinationMarkTextInputEditText, "Customs papers");
        send.findViewById(R.id.favConstraintLayout).performClick();
        send.findViewById(R.id.saveButton).performClick();

        waitUntil("the tracking code", () -> "TRK000004".equals(dialogText(R.id.trackingNoTextView)));
        JsonObject stored = request(4);
        assertEquals("Customs papers", stored.get("remark").getAsString());
        JsonObject sender = stored.getAsJsonObject("sender"), receiver = stored.getAsJsonObject("receiver");
        assertEquals("SOMCHAI", sender.get("user_id").getAsString());
        assertEquals("HQ Building", sender.getAsJsonObject("location").get("name").getAsString());
        assertEquals("Mali Suksan", receiver.get("name").getAsString());
        assertEquals(100.6, receiver.getAsJsonObject("location").get("longitude").getAsDouble(), 0);
        assertEquals("receiver", receiver.getAsJsonObject("location").get("targetName").getAsString());
        // kept as a favourite: a new template
        JsonObject template = server.data().find("tracking_templates", "template_id", stored.get("template_id").getAsInt());
        assertTrue(template.get("is_favorite").getAsBoolean());
        assertEquals(2, server.data().arr("tracking_templates").size());
    }

    @Test
    public void detailShowsStatusAndIsCancelledWithAReasonAndRated() {
        MessengerTrackingActivity tracking = openTracking();
        click(tracking, R.id.trackingRecyclerView, "TRK000003", R.id.viewDetailTextView);
        DetailPresentActivity draft = follow(tracking, DetailPresentActivity.class);
        waitUntil("the draft's detail", () -> texts(draft).containsAll(Arrays.asList("TRK000003", draft.getString(R.string.status_Draft), "Anan Songdee")));
        draft.findViewById(R.id.cancelButton).performClick();
        Dialog cancel = ShadowDialog.getLatestDialog();
        ((EditText) cancel.findViewById(R.id.remarkEditText)).setText("Sent by post");
        cancel.findViewById(R.id.okTextView).performClick();
        waitUntil("the cancel to be stored", () -> request(3).get("parcel_status").getAsInt() == 8);
        assertEquals("Sent by post", request(3).get("cancel_remark").getAsString());

        click(tracking, R.id.trackingRecyclerView, "TRK000002", R.id.viewDetailTextView);
        DetailPresentActivity complete = follow(tracking, DetailPresentActivity.class);
        waitUntil("the rating card", () -> complete.findViewById(R.id.cardViewRating).isShown());
        ((RatingBar) complete.findViewById(R.id.ratingBar)).setRating(4);
        type(complete, R.id.editTextRemark, "Fast");
        complete.findViewById(R.id.saveRatingButton).performClick();
        waitUntil("the rating to be stored and shown", () -> !complete.findViewById(R.id.saveRatingButton).isShown());
        JsonObject task = request(2).getAsJsonObject("task");
        assertEquals(4, task.get("task_rating").getAsInt());
        assertEquals("Fast", task.get("remark").getAsString());
        assertEquals(6, request(2).get("parcel_status").getAsInt());
    }

    @Test
    public void favouriteTemplatesListedAndRemovedInEditMode() {
        MessengerTrackingActivity tracking = openTracking();
        tracking.findViewById(R.id.seeAllFavoriteTextView).performClick();
        ListAllFavoriteActivity favourites = follow(tracking, ListAllFavoriteActivity.class);
        favourites.findViewById(R.id.abIconEditTextView).performClick();
        click(favourites, R.id.listAllFavoriteRecyclerView, "Branch 1", 0);
        favourites.findViewById(R.id.abIconDeleteTextView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the template to be removed", () -> !server.data().find("tracking_templates", "template_id", 1).get("is_favorite").getAsBoolean());
        waitUntil("the emptied list", () -> ((RecyclerView) favourites.findViewById(R.id.listAllFavoriteRecyclerView)).getAdapter().getItemCount() == 0);
    }

    @Test
    public void templateDetailFillsANewRequestThatIsSent() {
        MessengerTrackingActivity tracking = openTracking();
        click(tracking, R.id.favoriteRecyclerView, "Branch 1", 0);
        DetailFavoriteActivity template = follow(tracking, DetailFavoriteActivity.class);
        waitUntil("the template and its requests", () -> texts(template).containsAll(Arrays.asList("Somchai Jaidee", "John Smith", "TRK000001")));
        template.findViewById(R.id.sendButton).performClick();
        SendDocumentActivity send = follow(template, SendDocumentActivity.class);
        assertEquals("John Smith", text(send, R.id.destinationNameTextInputEditText));
        assertEquals("Floor 7, IT desk", text(send, R.id.fromDesLocationTextInputEditText));
        type(send, R.id.destinationMarkTextInputEditText, "Invoices");
        send.findViewById(R.id.saveButton).performClick();

        waitUntil("the tracking code", () -> "TRK000004".equals(dialogText(R.id.trackingNoTextView)));
        JsonObject stored = request(4);
        assertEquals(1, stored.get("template_id").getAsInt());
        assertEquals("JOHN", stored.getAsJsonObject("receiver").get("user_id").getAsString());
        assertEquals("Invoices", stored.get("remark").getAsString());
    }
}
