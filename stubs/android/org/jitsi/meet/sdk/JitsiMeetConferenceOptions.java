// Stand-in for the Jitsi Meet SDK's JitsiMeetConferenceOptions (jitsi-meet-sdk is not served here):
// the room, the user and the audio-only flag that JitsiMeetView.join takes.
package org.jitsi.meet.sdk;

public class JitsiMeetConferenceOptions {
    final String room;
    final JitsiMeetUserInfo userInfo;
    final boolean audioOnly;

    private JitsiMeetConferenceOptions(Builder builder) {
        room = builder.room;
        userInfo = builder.userInfo;
        audioOnly = builder.audioOnly;
    }

    public static class Builder {
        private String room;
        private JitsiMeetUserInfo userInfo;
        private boolean audioOnly;

        public Builder setRoom(String room) {
            this.room = room;
            return this;
        }

        public Builder setUserInfo(JitsiMeetUserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public Builder setAudioOnly(boolean audioOnly) {
            this.audioOnly = audioOnly;
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            return new JitsiMeetConferenceOptions(this);
        }
    }
}
