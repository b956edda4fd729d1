package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

/**
 * Entity for consent screen
 */
public class ADAConsent {

    /**
     * if true, display this consent screen
     */
    @SerializedName("display")
    public boolean display;

    /**
     * consent's html file (in string format)
     */
    @SerializedName("html")
    public String html;
}
