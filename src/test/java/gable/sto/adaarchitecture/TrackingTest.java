package gable.sto.adaarchitecture;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import gable.sto.adaarchitecture.ui.MainActivity;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_messenger_tracking.MessengerTrackingActivity;

/** Job 41: the "parcel" service (messenger tracking), signed in as SOMCHAI. */
public class TrackingTest extends AppTest {

    @Test
    public void recentRequestsAndFavouriteTemplates() {
        MainActivity main = ServicesTest.signedIn();
        ServicesTest.openService(main, "ส่งเอกสาร");
        MessengerTrackingActivity tracking = follow(main, MessengerTrackingActivity.class);
        waitUntil("the recent requests", () -> row(tracking, R.id.trackingRecyclerView, "TRK000003") != null);
        waitUntil("the favourite template", () -> shows(tracking.getWindow().getDecorView(), "HQ Building"));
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
