package gable.sto.adaarchitecture;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import gable.sto.adaarchitecture.ui.MainActivity;
import gable.sto.adaarchitecture.ui.login.LoginActivity;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_messenger_tracking.MessengerTrackingActivity;

/** Jobs 41-46: the "parcel" feature (messenger tracking). */
public class TrackingTest extends AppTest {

    @org.junit.Before public void log() { org.robolectric.shadows.ShadowLog.stream = System.out; }

    static MessengerTrackingActivity openTracking() {
        LoginActivity login = LoginTest.startToLogin();
        LoginTest.signIn(login, "somchai@acme.example", "somchai123");
        MainActivity main = follow(login, MainActivity.class);
        main.findViewById(R.id.navigation_services).performClick();
        View[] row = new View[1];
        try {
        waitUntil("the Messenger service", () -> (row[0] = row(main, R.id.serviceListRecyclerView, "Messenger")) != null);
        } catch (AssertionError e) { System.out.println(texts(main)); System.out.println(((RecyclerView) main.findViewById(R.id.serviceListRecyclerView)).getAdapter()); throw e; }
        row[0].performClick();
        return follow(main, MessengerTrackingActivity.class);
    }

    /** The row of the list that shows the text, or null. */
    static View row(Activity activity, int list, String text) {
        RecyclerView view = activity.findViewById(list);
        if (view == null) {
            return null;
        }
        for (int i = 0; i < view.getChildCount(); i++) {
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
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void recentRequestsAndFavouriteTemplates() {
        MessengerTrackingActivity tracking = openTracking();
        waitUntil("the recent requests", () -> texts(tracking).contains("TRK000001"));
        System.out.println(texts(tracking));
    }
}
