// Stand-in for the Jitsi Meet SDK's JitsiMeetUserInfo (jitsi-meet-sdk is not served here): the name
// the user joins a call under.
package org.jitsi.meet.sdk;

public class JitsiMeetUserInfo {
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
