package gable.sto.adaarchitecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import gable.sto.adaarchitecture.ui.MainActivity;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_favorite.DetailFavoriteActivity;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_present.DetailPresentActivity;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_messenger_tracking.MessengerTrackingActivity;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_send_document.SendDocumentActivity;

/** Jobs 43 and 46: new delivery requests, edits, and requests from a favourite template (SOMCHAI). */
public class SendDocumentTest extends AppTest {

    private MessengerTrackingActivity tracking() {
        MainActivity main = ServicesTest.signedIn();
        ServicesTest.openService(main, "ส่งเอกสาร");
        MessengerTrackingActivity tracking = follow(main, MessengerTrackingActivity.class);
        waitUntil("the recent requests", () -> TrackingTest.row(tracking, R.id.trackingRecyclerView, "TRK000003") != null);
        return tracking;
    }

    /** A new request form with the signed-in user filled in as the sender. */
    private SendDocumentActivity newRequest(MessengerTrackingActivity tracking) {
        tracking.findViewById(R.id.fab).performClick();
        SendDocumentActivity send = follow(tracking, SendDocumentActivity.class);
        waitUntil("the sender from the profile", () -> text(send, R.id.fromNameTextInputEditText).length() > 0);
        type(send, R.id.fromDesLocationTextInputEditText, "Floor 7");
        type(send, R.id.destinationNameTextInputEditText, "Mary Jones");
        type(send, R.id.destinationPhoneNoTextInputEditText, "0899999999");
        type(send, R.id.destinationDesLocationTextInputEditText, "Lobby");
        return send;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Saves the form and waits for the success dialog; returns it. */
    private Dialog save(SendDocumentActivity send, int layout) {
        Dialog before = ShadowDialog.getLatestDialog();
        send.findViewById(R.id.saveButton).performClick();
        waitUntil("the success dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.okButton) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(layout));
        return dialog;
    }

    /** The seeded favourite template's detail, opened from its card. */
    private static DetailFavoriteActivity template(MessengerTrackingActivity tracking) {
        RecyclerView[] favourites = new RecyclerView[1];
        waitUntil("the favourite template", () -> (favourites[0] = tracking.findViewById(R.id.favoriteRecyclerView)) != null
                && favourites[0].getChildCount() == 1);
        favourites[0].getChildAt(0).performClick();
        return follow(tracking, DetailFavoriteActivity.class);
    }

    /** Opens the detail of a request and its edit form. */
    private static SendDocumentActivity edit(DetailPresentActivity detail, String code) {
        View update = detail.findViewById(R.id.saveUpdateButton);
        waitUntil("the detail of " + code, () -> code.equals(text(detail, R.id.codeTextView)) && update.hasOnClickListeners());
        update.performClick();
        SendDocumentActivity send = follow(detail, SendDocumentActivity.class);
        waitUntil("the form filled from " + code, () -> text(send, R.id.fromNameTextInputEditText).length() > 0);
        return send;
    }

    private JsonObject request(int id) {
        return server.data().find("tracking_requests", "id", id);
    }

    @Test
    public void aNewRequestIsStoredWithItsTrackingCodeShownAndCanBeEdited() {
        MessengerTrackingActivity tracking = tracking();
        SendDocumentActivity send = newRequest(tracking);
        type(send, R.id.destinationMarkTextInputEditText, "Invoices");
        Dialog done = save(send, R.id.trackingNoTextView);

        assertEquals("TRK000004", ((TextView) done.findViewById(R.id.trackingNoTextView)).getText().toString());
        JsonObject stored = request(4);
        assertEquals("SOMCHAI", stored.getAsJsonObject("sender").get("user_id").getAsString());
        assertEquals("Mary Jones", stored.getAsJsonObject("receiver").get("name").getAsString());
        assertEquals("Invoices", stored.get("remark").getAsString());

        done.findViewById(R.id.okButton).performClick();
        MessengerTrackingActivity list = follow(send, MessengerTrackingActivity.class);
        waitUntil("the new request listed", () -> TrackingTest.row(list, R.id.trackingRecyclerView, "TRK000004") != null);
        TrackingTest.row(list, R.id.trackingRecyclerView, "TRK000004").findViewById(R.id.viewDetailTextView).performClick();
        SendDocumentActivity change = edit(follow(list, DetailPresentActivity.class), "TRK000004");
        type(change, R.id.destinationMarkTextInputEditText, "Invoices and receipts");
        save(change, R.id.okButton);

        assertEquals("Invoices and receipts", request(4).get("remark").getAsString());
        assertEquals(4, server.data().arr("tracking_requests").size());
    }

    @Test
    public void aTemplateFillsTheFormAndSendingMakesANewRequest() {
        DetailFavoriteActivity template = template(tracking());
        waitUntil("the template's receiver", () -> "John Smith".equals(text(template, R.id.destinationNameTextView)));

        template.findViewById(R.id.sendButton).performClick();
        SendDocumentActivity send = follow(template, SendDocumentActivity.class);
        assertEquals("John Smith", text(send, R.id.destinationNameTextInputEditText));
        assertEquals("Sales counter", text(send, R.id.destinationDesLocationTextInputEditText));
        type(send, R.id.destinationMarkTextInputEditText, "Signed contract");
        Dialog done = save(send, R.id.trackingNoTextView);

        assertEquals("TRK000004", ((TextView) done.findViewById(R.id.trackingNoTextView)).getText().toString());
        JsonObject stored = request(4);
        assertEquals(1, stored.get("template_id").getAsInt());
        assertEquals("JOHN", stored.getAsJsonObject("receiver").get("user_id").getAsString());
        assertEquals("Signed contract", stored.get("remark").getAsString());
    }

    @Test
    public void emptyFieldsBlockSavingAndAFavouriteKeepsANewTemplate() {
        MessengerTrackingActivity tracking = tracking();
        SendDocumentActivity send = newRequest(tracking);
        send.findViewById(R.id.saveButton).performClick();
        waitUntil("the remark error", () -> ((TextInputLayout) send.findViewById(R.id.destinationMarkTextInputLayout)).getError() != null);
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("new-request")));

        type(send, R.id.destinationMarkTextInputEditText, "Samples");
        assertNull(((TextInputLayout) send.findViewById(R.id.destinationMarkTextInputLayout)).getError());
        send.findViewById(R.id.favConstraintLayout).performClick();
        save(send, R.id.trackingNoTextView);

        JsonObject stored = request(4);
        assertTrue(stored.get("is_favorite").getAsBoolean());
        JsonObject template = server.data().find("tracking_templates", "template_id", stored.get("template_id").getAsInt());
        assertEquals("Mary Jones", template.getAsJsonObject("receiver").get("name").getAsString());
        assertTrue(template.get("is_favorite").getAsBoolean());
    }

    @Test
    public void aRequestOpenedFromItsTemplateIsUpdatedInPlace() {
        DetailFavoriteActivity template = template(tracking());
        waitUntil("the template's requests", () -> TrackingTest.row(template, R.id.recyclerViewDetail, "TRK000001") != null);
        TrackingTest.row(template, R.id.recyclerViewDetail, "TRK000001").performClick();

        SendDocumentActivity change = edit(follow(template, DetailPresentActivity.class), "TRK000001");
        type(change, R.id.destinationMarkTextInputEditText, "Contract documents, signed");
        save(change, R.id.okButton);

        assertEquals("Contract documents, signed", request(1).get("remark").getAsString());
        assertTrue("the stored favourite flag stays", request(1).get("is_favorite").getAsBoolean());
        assertEquals(3, server.data().arr("tracking_requests").size());
    }
}
