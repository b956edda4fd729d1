/*
 * Lists the app's screens as constants, each with a display label that toString returns in place
 * of the constant name.
 */
package gable.sto.adacore.utils;

public enum ADATrackScreen {
    HOME_SCREEN ("Home"),
    SIGNIN_SCREEN ("Signin"),
    CONTACT_SCREEN("Contact"),
    CHAT_SCREEN("Chat"),
    COMPANY_PROFILE_SCREEN ("Company Profile"),
    NEWS_FEED_SCREEN ("News Feed"),
    INBOX_SCREEN ("Inbox"),
    PERSONAL_SCREEN ("Personal"),
    RSS_FEED_SCREEN ("RSS Feed"),
    THOUGHTS_SCREEN ("Thoughts"),
    WEATHER_SCREEN ("Weather"),
    SHUTTLE_BUS_SCREEN ("Shuttle Bus"),
    VOTE_SCREEN ("Vote"),
    QUIZ_SCREEN ("Quiz"),
    SETTING_SCREEN("Setting"),
    NOTIFICATION_SCREEN("Notification"),
    ROOM_RESERVATION("Room reservation"),
    QR("QR"),
    EVENT_REGISTER("Event register"),
    VOIP("voip"),
    ROOM_BOOKING("Room booking"),


    ;

    private String value;
    ADATrackScreen(String value){
        this.value = value;
    }
    /**
     * Because toString is overridden, string concatenation and logging give the label, for example
     * "Company Profile" rather than COMPANY_PROFILE_SCREEN.
     */
    @Override
    public String toString(){
        return value;
    }
}
