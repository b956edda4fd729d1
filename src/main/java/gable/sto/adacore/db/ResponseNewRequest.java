/*
 * Gson response for a created request, giving the new int id and tracking code; result is a String
 * here, not the Boolean used by other responses.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseNewRequest implements Serializable
{
    @SerializedName("result")
    public String result;
    @SerializedName("id")
    public int id;
    @SerializedName("tracking_code")
    public String tracking_code;
}
