package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

/**
 * Entity to get the result of the accept consent API
 */
public class ADAAcceptConsent {

    /**
     * result of the request
     */
    @SerializedName("result")
    public boolean result;

    /**
     * result message
     */
    @SerializedName("message")
    public String message;
}
