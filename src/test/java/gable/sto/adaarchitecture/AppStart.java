package gable.sto.adaarchitecture;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the stand-in server on a loopback port, then the launcher activity
 * from the manifest, following each activity it starts, and what the screen then shows.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + server.url());
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = launch(intent);
        while (true) {
            Intent[] next = new Intent[1];
            Activity current = activity;
            try {
                waitUntil("a new screen", 5000, () -> {
                    next[0] = shadowOf(current).getNextStartedActivity();
                    return next[0] != null && next[0].getComponent() != null;
                });
            } catch (AssertionError settled) {
                break;
            }
            activity = launch(next[0]);
        }
        System.out.println("screen: " + activity.getClass().getName());
        for (String text : texts(activity)) {
            System.out.println("  " + text);
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
