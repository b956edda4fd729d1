package gable.sto.adaarchitecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import gable.sto.adaarchitecture.ui.MainActivity;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_present.DetailPresentActivity;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_list_all_favorite.ListAllFavoriteActivity;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_list_all_present.ListAllPresentActivity;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_messenger_tracking.MessengerTrackingActivity;

/** Jobs 41, 42, 44 and 45: the "parcel" service (messenger tracking), signed in as SOMCHAI. */
public class TrackingTest extends AppTest {

    @Test
    public void recentRequestsAndFavouriteTemplates() {
        MessengerTrackingActivity tracking = tracking();
        assertNotNull(row(tracking, R.id.trackingRecyclerView, "TRK000003"));
        waitUntil("the favourite template", () -> row(tracking, R.id.favoriteRecyclerView, "Branch 1") != null);
    }

    @Test
    public void allRequestsSearchedAndPaged() {
        for (int id = 4; id <= 14; id++) {
            JsonObject copy = request(3).deepCopy();
            copy.addProperty("id", id);
            copy.addProperty("tracking_code", String.format("TRK%06d", id));
            copy.addProperty("update_date", String.format("2020-01-%02d 10:00:00.0", id));
            server.data().arr("tracking_requests").add(copy);
        }
        MessengerTrackingActivity tracking = tracking();
        tracking.findViewById(R.id.abIconRight).performClick();
        ListAllPresentActivity all = follow(tracking, ListAllPresentActivity.class);
        RecyclerView rows = all.findViewById(R.id.listAllPresentRecyclerView);
        waitUntil("the first page", () -> rows.getAdapter().getItemCount() == 10 && rows.getChildCount() > 0);
        rows.smoothScrollToPosition(9);
        waitUntil("the second page", () -> rows.getAdapter().getItemCount() == 14);

        EditText search = all.findViewById(R.id.searchView);
        search.setText("Branch 1");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the one request to Branch 1", () -> rows.getAdapter().getItemCount() == 1
                && row(all, R.id.listAllPresentRecyclerView, "TRK000001") != null);
    }

    @Test
    public void aRequestShowsItsStatusAndIsCancelledWithAReasonOrRated() {
        MessengerTrackingActivity tracking = tracking();
        DetailPresentActivity draft = detail(tracking, "TRK000003");
        assertEquals(draft.getString(R.string.status_Draft), text(draft, R.id.dotStartTextView));
        assertEquals(View.GONE, draft.findViewById(R.id.cardViewRating).getVisibility());
        draft.findViewById(R.id.cancelButton).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.remarkEditText)).setText("Wrong address");
        reason.findViewById(R.id.okTextView).performClick();
        waitUntil("the cancelled dialog", () -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                draft.getString(R.string.title_cancel_success)));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the detail to close", draft::isFinishing);
        assertEquals(8, request(3).get("parcel_status").getAsInt());
        assertEquals("Wrong address", request(3).get("cancel_remark").getAsString());

        DetailPresentActivity complete = detail(tracking, "TRK000002");
        RatingBar stars = complete.findViewById(R.id.ratingBar);
        assertEquals(View.VISIBLE, complete.findViewById(R.id.cardViewRating).getVisibility());
        stars.setRating(4);
        ((EditText) complete.findViewById(R.id.editTextRemark)).setText("Quick");
        complete.findViewById(R.id.saveRatingButton).performClick();
        waitUntil("the rating shown as reviewed", () -> !stars.isEnabled()
                && complete.getString(R.string.status_reviewed).equals(text(complete, R.id.dotEndTextView)));
        assertEquals(4f, stars.getRating(), 0f);
        JsonObject task = request(2).getAsJsonObject("task");
        assertEquals(4, task.get("task_rating").getAsInt());
        assertEquals("Quick", task.get("remark").getAsString());
        assertEquals(6, request(2).get("parcel_status").getAsInt());
    }

    @Test
    public void onlyARequestNotYetAssignedIsCancelled() {
        MessengerTrackingActivity tracking = tracking();
        DetailPresentActivity pickedUp = detail(tracking, "TRK000001");
        request(1).addProperty("parcel_status", 4);   // the messenger takes it meanwhile
        pickedUp.findViewById(R.id.cancelButton).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.remarkEditText)).setText("Too late");
        ShadowDialog.getLatestDialog().findViewById(R.id.okTextView).performClick();
        waitUntil("the refused cancel", () -> server.requests().contains("POST /ada-saas/rest/tracking/cancel-tracking-request"));

        DetailPresentActivity assigned = detail(tracking, "TRK000001");
        assertEquals(assigned.getString(R.string.status_Assign_Job), text(assigned, R.id.dotStartTextView));
        assertEquals(4, request(1).get("parcel_status").getAsInt());
        assertFalse(request(1).has("cancel_remark"));
        assertEquals(View.GONE, assigned.findViewById(R.id.saveUpdateButton).getVisibility());
        assigned.findViewById(R.id.cancelButton).performClick();
        AlertDialog unable = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(assigned.getString(R.string.txt_unable_cancel), ((TextView) unable.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, server.requests().stream().filter(r -> r.contains("cancel-tracking-request")).count());

        DetailPresentActivity complete = detail(tracking, "TRK000002");
        assertEquals(View.GONE, complete.findViewById(R.id.cancelButton).getVisibility());
        assertEquals(complete.getString(R.string.txt_send_flag_r), text(complete, R.id.sendFlagDescTextView));
    }

    @Test
    public void favouriteTemplatesListedAndRemovedInEditMode() {
        JsonObject second = server.data().find("tracking_templates", "template_id", 1).deepCopy();
        second.addProperty("template_id", 2);
        second.getAsJsonObject("receiver").getAsJsonObject("location").addProperty("name", "HR Office");
        server.data().arr("tracking_templates").add(second);
        MessengerTrackingActivity tracking = tracking();
        waitUntil("the favourites", () -> tracking.findViewById(R.id.seeAllFavoriteTextView) != null);
        tracking.findViewById(R.id.seeAllFavoriteTextView).performClick();
        ListAllFavoriteActivity favourites = follow(tracking, ListAllFavoriteActivity.class);
        RecyclerView rows = favourites.findViewById(R.id.listAllFavoriteRecyclerView);
        waitUntil("both templates", () -> rows.getChildCount() == 2 && row(favourites, R.id.listAllFavoriteRecyclerView, "HR Office") != null);

        favourites.findViewById(R.id.abIconEditTextView).performClick();
        row(favourites, R.id.listAllFavoriteRecyclerView, "HR Office").performClick();
        favourites.findViewById(R.id.abIconDeleteTextView).performClick();
        ServicesTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitUntil("the other template alone", () -> rows.getAdapter().getItemCount() == 1
                && row(favourites, R.id.listAllFavoriteRecyclerView, "Branch 1") != null);
        assertFalse(server.data().find("tracking_templates", "template_id", 2).get("is_favorite").getAsBoolean());
        assertTrue(server.data().find("tracking_templates", "template_id", 1).get("is_favorite").getAsBoolean());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.abIconEditTextView).getVisibility());
    }

    private static MessengerTrackingActivity tracking() {
        MainActivity main = ServicesTest.signedIn();
        ServicesTest.openService(main, "ส่งเอกสาร");
        MessengerTrackingActivity tracking = follow(main, MessengerTrackingActivity.class);
        waitUntil("the recent requests", () -> row(tracking, R.id.trackingRecyclerView, "TRK000003") != null);
        return tracking;
    }

    /** Swipes to the request's row and clicks its "view detail" link; waits until the detail and its buttons are ready. */
    private static DetailPresentActivity detail(MessengerTrackingActivity tracking, String code) {
        RecyclerView list = tracking.findViewById(R.id.trackingRecyclerView);
        waitUntil(code, () -> {
            list.scrollBy(0, row(tracking, R.id.trackingRecyclerView, code) == null ? 100 : 0);
            return row(tracking, R.id.trackingRecyclerView, code) != null;
        });
        row(tracking, R.id.trackingRecyclerView, code).findViewById(R.id.viewDetailTextView).performClick();
        DetailPresentActivity detail = follow(tracking, DetailPresentActivity.class);
        waitUntil("the detail of " + code, () -> code.equals(text(detail, R.id.codeTextView))
                && ((RatingBar) detail.findViewById(R.id.ratingBar)).getOnRatingBarChangeListener() != null);
        return detail;
    }

    private JsonObject request(int id) {
        return server.data().find("tracking_requests", "id", id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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
}
