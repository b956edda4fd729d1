package gable.sto.adaarchitecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import gable.sto.adaarchitecture.ui.MainActivity;
import gable.sto.adaarchitecture.ui.contact.adapter.ContactRecentAdapter;
import gable.sto.adaarchitecture.ui.contact.subchat.WebChatActivity;
import gable.sto.adaarchitecture.ui.contact.subchat.WebChatFragment;
import gable.sto.adaarchitecture.ui.login.LoginActivity;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_messenger_tracking.MessengerTrackingActivity;
import gable.sto.adaarchitecture.ui.services.qrcode.QRCodeActivity;
import gable.sto.adaarchitecture.ui.services.quiz.QuestionsFragment;
import gable.sto.adaarchitecture.utils.ADAApplication;
import gable.sto.adaarchitecture.utils.DialogContactUserActionAdapter;
import gable.sto.adaarchitecture.utils.HubActivity;
import gable.sto.adaarchitecture.utils.SharedPreferencesUtil;
import gable.sto.adacore.db.ADAChatGroup;
import gable.sto.adacore.db.ADAContactUser;

/** Jobs 16-20 and 22: the Contact tab, its recents, the directory, the contact card, web chat and its links. */
public class ContactTest extends AppTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @After
    public void forgetPendingPush() {
        ADAApplication.Companion.setMessageJSON(null);
        ADAApplication.Companion.setSchemeType(null);
        ADAApplication.Companion.setActiveChatFragment(null);
    }

    /** Signs in as SOMCHAI (English), lets Home load, then opens the Contact tab. */
    void contactTab() {
        LoginActivity login = LoginTest.startToLogin();
        login.findViewById(R.id.text_login_changeLanguage).performClick();
        LoginTest.signIn(login, "somchai@acme.example", "somchai123");
        Intent[] next = new Intent[1];
        waitUntil("the main screen", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null && next[0].getComponent() != null);
        controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        main = controller.get();
        BusTest.atHome(main);
        settle();
        main.findViewById(R.id.navigation_contact).performClick();
        waitUntil("the features", () -> texts(main).contains("Chat"));
    }

    /** Waits until no request has reached the server for a while (Home's replies all handled). */
    void settle() {
        long[] since = {System.currentTimeMillis()};
        int[] count = {-1};
        waitUntil("the screen to settle", () -> {
            if (server.requests().size() != count[0]) {
                count[0] = server.requests().size();
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 700;
        });
    }

    View top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFragment).getView();
    }

    /** Searches the directory from the Contact tab with the keyboard's search key. */
    void search(String keyword) {
        EditText box = top().findViewById(R.id.etSearch);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the search result", () -> main.getSupportFragmentManager().getBackStackEntryCount() == 1
                && top() != null && top().findViewById(R.id.layoutInit).getVisibility() == View.GONE);
    }

    /** Searches for the name and opens the card of the person found. */
    View openCard(String name) {
        search(name);
        RecyclerView list = top().findViewById(R.id.recyclerViewFullSearch);
        waitUntil("a row for " + name, () -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.layoutMain);
    }

    static void action(View card, int index) {
        RecyclerView actions = card.findViewById(R.id.recyclerViewAction);
        // The card reads the signed-in user (calls to oneself are not kept) before it acts.
        waitUntil("the card's actions", () -> actions.getChildCount() == 4
                && ((DialogContactUserActionAdapter) actions.getAdapter()).getMyAccount() != null);
        actions.getChildAt(index).performClick();
    }

    /** Calls from the card (the dialer intent), then comes back from the dialer to the Contact tab. */
    void call(String name, String number) {
        View card = openCard(name);
        action(card, 0);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
        ShadowDialog.getLatestDialog().dismiss();
        main.onBackPressed();
        long[] back = {0};
        waitUntil(name + " kept as recent", () -> {
            if (System.currentTimeMillis() - back[0] > 500) {
                controller.pause().resume();
                back[0] = System.currentTimeMillis();
            }
            return recents().stream().anyMatch(r -> r instanceof ADAContactUser && ((ADAContactUser) r).email.startsWith(name));
        });
    }

    List<Object> recents() {
        RecyclerView recent = top().findViewById(R.id.recyclerViewRecent);
        return recent.getAdapter() == null ? new ArrayList<>() : new ArrayList<>(((ContactRecentAdapter) recent.getAdapter()).getMyDataSet());
    }

    @Test
    public void contactTabShowsFeaturesAndRecentsNewestFirst() {
        contactTab();
        call("john", "0891110103");
        // A chat room kept as recent (room id -> time of the visit), as the store has it.
        new SharedPreferencesUtil(main).saveValue("recent_chat_room", "{\"401\":" + System.currentTimeMillis() + "}");
        call("somsri", "0811110102");

        waitUntil("the room among the recents", () -> recents().size() == 3);
        List<String> names = new ArrayList<>();
        for (Object item : recents()) {
            names.add(item instanceof ADAContactUser ? ((ADAContactUser) item).firstNameEN : ((ADAChatGroup) item).groupName);
        }
        assertEquals(List.of("Somsri", "IT Team", "John"), names);
        assertTrue(texts(main).containsAll(List.of("Contacts", "Chat", main.getString(R.string.label_recent_contacts), "Somsri", "John")));
    }

    @Test
    public void clearingRecentsEmptiesThemAndTheyStayEmpty() {
        contactTab();
        call("john", "0891110103");
        assertTrue(texts(main).containsAll(List.of(main.getString(R.string.label_recent_contacts), "John")));

        top().findViewById(R.id.iconTrash).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the recents hidden", () -> !texts(main).contains(main.getString(R.string.label_recent_contacts)));

        controller.pause().resume();
        settle();
        assertFalse(texts(main).contains(main.getString(R.string.label_recent_contacts)));
    }

    @Test
    public void directorySearchListsMatchesOrShowsTheEmptyState() {
        contactTab();
        search("somsri");
        RecyclerView list = top().findViewById(R.id.recyclerViewFullSearch);
        waitUntil("Somsri listed", () -> list.getChildCount() == 2);
        assertTrue(texts(main).contains("Acme Co., Ltd."));
        assertTrue(server.requests().contains("POST /ada-saas/rest/user/search-contact-new"));

        main.onBackPressed();
        search("nobody");
        assertEquals(View.VISIBLE, top().findViewById(R.id.layoutEmpty).getVisibility());
        assertEquals(View.GONE, top().findViewById(R.id.recyclerViewFullSearch).getVisibility());
    }

    @Test
    public void contactCardMailsCopiesAddsToPhoneBookAndSetsANickname() {
        contactTab();
        View card = openCard("john");

        action(card, 1);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("john.smith@acme.example", mail.getData().getSchemeSpecificPart());

        action(card, 2);
        AlertDialog copy = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView rows = copy.findViewById(R.id.recyclerView);
        waitUntil("the copy rows", () -> rows.getAdapter() != null && rows.getChildCount() > 0);
        int last = rows.getAdapter().getItemCount() - 1;
        rows.scrollToPosition(last);
        waitUntil("the copy-all row", () -> rows.findViewHolderForAdapterPosition(last) != null);
        rows.findViewHolderForAdapterPosition(last).itemView.performClick();
        String copied = ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("Fullname\nJohn Smith\n"));
        copy.dismiss();

        action(card, 3);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        action(card, 3);
        Intent[] started = new Intent[1];
        waitUntil("the phone book", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                && ContactsContract.Intents.Insert.ACTION.equals(started[0].getAction()));
        Intent book = started[0];
        assertEquals(ContactsContract.Intents.Insert.ACTION, book.getAction());
        assertEquals("John Smith", book.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("0811110103", book.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        waitUntil("the nickname", () -> ((TextView) card.findViewById(R.id.tvNickname)).getText().toString().equals("จอห์น"));
        card.findViewById(R.id.layoutNickname).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et)).setText("Johnny");
        edit.findViewById(R.id.btnConfirm).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        main.onBackPressed();
        TextView again = openCard("john").findViewById(R.id.tvNickname);
        waitUntil("the saved nickname", () -> again.getText().toString().equals("Johnny"));
    }

    @Test
    public void webChatLoadsTheChatPageWithTheBotTokenAndAdamobileLinksOpenTheFeature() {
        contactTab();
        RecyclerView features = top().findViewById(R.id.contactSearchRecyclerView);
        features.getChildAt(1).performClick();
        WebChatActivity chat = follow(main, WebChatActivity.class);
        WebView web = chat.findViewById(R.id.chatWebViewFragment);
        waitUntil("the chat page", () -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "/ada-saas/web/chat/webchat-client?token=bot-key-hr&lang=EN&user=somchai@acme.example&code=ACME"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "adamobile://?feature=quiz");
        HubActivity hub = follow(chat, HubActivity.class);
        waitUntil("the quiz feature", () -> hub.getSupportFragmentManager().findFragmentById(R.id.mainFragment) instanceof QuestionsFragment);
    }

    @Test
    public void adamobileLinksToTheParcelAndQrFeaturesOpenTheirScreens() {
        contactTab();
        ((RecyclerView) top().findViewById(R.id.contactSearchRecyclerView)).getChildAt(1).performClick();
        WebChatActivity chat = follow(main, WebChatActivity.class);
        WebView web = chat.findViewById(R.id.chatWebViewFragment);

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "adamobile://?feature=parcel");
        follow(follow(chat, HubActivity.class), MessengerTrackingActivity.class);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "adamobile://?feature=qrcode");
        follow(follow(chat, HubActivity.class), QRCodeActivity.class);
    }

    @Test
    public void aWebChatThatCannotReachTheServerClosesItsLoadingAndSaysWhy() {
        contactTab();
        ((RecyclerView) top().findViewById(R.id.contactSearchRecyclerView)).getChildAt(1).performClick();
        Intent[] open = new Intent[1];
        waitUntil("the chat", () -> (open[0] = shadowOf(main).getNextStartedActivity()) != null && open[0].getComponent() != null);
        server.close();
        Robolectric.buildActivity(WebChatActivity.class, open[0]).setup();
        waitUntil("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error: "));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The picker's documents: content://picker.example/NAME has the path of the file NAME in the app's cache. */
    public static class Picker extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            row.addRow(new Object[] {new File(getContext().getCacheDir(), uri.getLastPathSegment()).getPath()});
            return row;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    static Uri picked(String name) {
        return new Uri.Builder().scheme("content").authority("picker.example").appendPath(name).build();
    }

    /** An app answering the intent, as a phone's file manager, gallery and camera do. */
    static void answering(String action, String type) throws Exception {
        ComponentName app = new ComponentName("picker.example", "picker.example." + action);
        IntentFilter filter = type == null ? new IntentFilter(action) : new IntentFilter(action, type);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        pm.addIntentFilterForActivity(app, filter);
    }

    @Test
    public void webChatBridgeSendsPickedFilesAndPhotosToThePageAndReconnectsOnResume() throws Exception {
        contactTab();
        RecyclerView features = top().findViewById(R.id.contactSearchRecyclerView);
        features.getChildAt(1).performClick();
        Intent[] open = new Intent[1];
        waitUntil("the chat", () -> (open[0] = shadowOf(main).getNextStartedActivity()) != null && open[0].getComponent() != null);
        ActivityController<WebChatActivity> chat = Robolectric.buildActivity(WebChatActivity.class, open[0]).setup();
        ShadowActivity screen = shadowOf(chat.get());
        WebView web = chat.get().findViewById(R.id.chatWebViewFragment);
        waitUntil("the chat page", () -> shadowOf(web).getLastLoadedUrl() != null);
        WebChatFragment.JavaScriptInterface bridge = (WebChatFragment.JavaScriptInterface) shadowOf(web).getJavascriptInterface("ADANative");
        Robolectric.setupContentProvider(Picker.class, "picker.example");
        answering(Intent.ACTION_GET_CONTENT, "*/*");
        answering(Intent.ACTION_PICK, "image/*");
        answering(MediaStore.ACTION_IMAGE_CAPTURE, null);
        HomeTest.forgetFileRoots();
        String image = "ADA\\.sendImageToChat\\('\\d+\\.jpg', 'image/jpg', %d, %d, '[A-Za-z0-9+/]+=*'\\)";

        // Without the storage permission the bridge asks for it; the user grants it.
        bridge.openFileChooser();
        Intent ask = screen.getNextStartedActivityForResult().intent;
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_MEDIA_IMAGES));
        shadowOf(chat.get().getApplication()).grantPermissions(asked);
        screen.receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.length]));
        bridge.openFileChooser();
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        byte[] pdf = "%PDF-1.4 minutes".getBytes(StandardCharsets.US_ASCII);
        // Its bytes as the provider streams them (Robolectric cannot close a file descriptor on this JVM).
        shadowOf(chat.get().getContentResolver()).registerInputStream(picked("May's minutes.pdf"), new ByteArrayInputStream(pdf));
        chat.pause();
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked("May's minutes.pdf")));
        chat.resume();
        assertEquals("ADA.sendDocumentToChat('May\\'s minutes.pdf', 'application/pdf', '" + java.util.Base64.getEncoder().encodeToString(pdf) + "')",
                shadowOf(web).getLastEvaluatedJavascript());

        bridge.openPhotoLibrary();
        pick = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(chat.get().getCacheDir(), "photo.png"));
        chat.pause();
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked("photo.png")));
        chat.resume();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().matches(String.format(image, 20, 30)));

        // The camera app (which Robolectric has not) writes the photo to the file the intent names.
        shadowOf(chat.get().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bridge.openCamera();
        pick = screen.getNextStartedActivityForResult();
        Uri output = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("its.gble.com.groupchat", output.getAuthority());
        ImageIO.write(new BufferedImage(10, 40, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(chat.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
        chat.pause();
        screen.receiveResult(pick.intent, Activity.RESULT_OK, null);
        chat.resume();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().matches(String.format(image, 40, 10)));

        bridge.sendMessage("It's at 10\nsee you");
        assertEquals("ADA.sendMessage('It\\'s at 10\\nsee you')", shadowOf(web).getLastEvaluatedJavascript());
        bridge.closeDialog();
        assertEquals("ADA.closeDialog()", shadowOf(web).getLastEvaluatedJavascript());
        bridge.setNavigationTitle("Leave request");
        assertEquals("Leave request", ((TextView) chat.get().findViewById(R.id.toolbar_title)).getText().toString());

        bridge.viewMedia("https://files.example/handbook.pdf", "application/pdf", "handbook.pdf");
        Intent[] view = new Intent[1];
        waitUntil("the viewer", () -> (view[0] = screen.getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(view[0].getAction()));
        assertEquals("https://files.example/handbook.pdf", view[0].getDataString());
        bridge.viewMedia(server.url() + "/ada-saas/file?id=chat-pic-1", "image/png", "chat-pic.png");
        waitUntil("the downloaded image's viewer", () -> (view[0] = screen.getNextStartedActivity()) != null && "image/png".equals(view[0].getType()));
        assertTrue(server.requests().contains("GET /ada-saas/file?id=chat-pic-1"));

        // Back from the viewer (unlike from the pickers) the chat reconnects.
        chat.pause();
        assertEquals("ADA.disconnect()", shadowOf(web).getLastEvaluatedJavascript());
        chat.resume();
        assertEquals("ADA.reconnect()", shadowOf(web).getLastEvaluatedJavascript());
    }
}
