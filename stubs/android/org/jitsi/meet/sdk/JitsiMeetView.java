// Stand-in for the Jitsi Meet SDK's JitsiMeetView (jitsi-meet-sdk is not served here, and a video-call
// service is not rebuilt): a view that shows the joined room and the user's name as plain text, and
// forgets them on dispose.
package org.jitsi.meet.sdk;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class JitsiMeetView extends FrameLayout {
    private final TextView call;

    public JitsiMeetView(Activity activity) {
        super(activity);
        call = new TextView(activity);
        addView(call);
    }

    public void join(JitsiMeetConferenceOptions options) {
        call.setText(options.room + "\n" + options.userInfo.getDisplayName());
    }

    public void dispose() {
        call.setText("");
    }
}
