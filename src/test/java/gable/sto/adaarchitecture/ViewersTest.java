package gable.sto.adaarchitecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import gable.sto.adaarchitecture.ui.login.LoginActivity;
import gable.sto.adaarchitecture.ui.MainActivity;
import gable.sto.adaarchitecture.utils.FullImageActivity;
import gable.sto.adaarchitecture.utils.FullVideoActivity;
import gable.sto.adaarchitecture.utils.PDFViewerActivity;
import gable.sto.adaarchitecture.utils.SelectUserActivity;
import gable.sto.adacore.db.ADAContactUser;

/** Jobs 61-64: the viewers and the contact picker, started by intent after signing in. */
public class ViewersTest extends AppTest {

    private void signIn() {
        LoginActivity login = LoginTest.startToLogin();
        LoginTest.signIn(login, "somchai@acme.example", "somchai123");
        follow(login, MainActivity.class);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    @Test
    public void fullImageShowsSwipesAndSaves() { // job 61
        signIn();
        String base = server.url() + "/ada-saas/file?id=";
        JSONArray images = new JSONArray().put(base + "photo-1").put(base + "photo-2");
        FullImageActivity activity = start(FullImageActivity.class,
                new Intent().putExtra("image_list", images.toString()).putExtra("position", 0));
        ImageView photo = activity.findViewById(R.id.photoView);
        TextView position = activity.findViewById(R.id.tvPosition);
        assertEquals("1 of 2", position.getText().toString());
        waitUntil("the first image", () -> photo.getDrawable() instanceof BitmapDrawable
                && server.requests().contains("GET /ada-saas/file?id=photo-1&client-code=ACME"));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        waitUntil("the second image", () -> server.requests().contains("GET /ada-saas/file?id=photo-2&client-code=ACME"));
        assertEquals("2 of 2", position.getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.layoutSaveImage).performClick();
        waitUntil("the save", () -> "Save Complete".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Downloads").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void fullVideoPlaysWithTheServersHeaders() { // job 62
        signIn();
        String uri = server.url() + "/ada-saas/file?id=clip.mp4";
        FullVideoActivity activity = start(FullVideoActivity.class, new Intent().putExtra("uri", uri));
        VideoView video = activity.findViewById(R.id.videoView);
        assertEquals(Uri.parse(uri), ReflectionHelpers.getField(video, "mUri"));
        Map<String, String> headers = ReflectionHelpers.getField(video, "mHeaders");
        assertEquals("ACME", headers.get("ada-client"));
    }

    /** Robolectric can't open the file (ParcelFileDescriptor.open), so only the missing-file path runs. */
    @Test
    public void pdfViewerWithoutTheDownloadedFileSaysSoAndCloses() { // job 63
        PDFViewerActivity activity = start(PDFViewerActivity.class, new Intent().putExtra("fileID", "newsletter-1.pdf"));
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectUserSearchesAndReturnsThePickedContacts() { // job 64
        signIn();
        SelectUserActivity activity = start(SelectUserActivity.class, new Intent().putExtra("multiple", true));
        EditText search = activity.findViewById(R.id.etSearchChatGroup);
        search.setText("acme.example");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = activity.findViewById(R.id.recyclerViewChatGroup);
        waitUntil("the search results", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3
                && list.getChildCount() == 3);
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        activity.findViewById(R.id.abIconRight).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<ADAContactUser> picked = (ArrayList<ADAContactUser>) shadowOf(activity).getResultIntent()
                .getSerializableExtra("result");
        assertEquals(2, picked.size());
        assertTrue(picked.get(0).userID != null && !picked.get(0).userID.equals(picked.get(1).userID));
        assertTrue(activity.isFinishing());
    }
}
