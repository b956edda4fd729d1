/*
 * Gson response holding a boolean result flag and a string data payload.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

public class ADAUserAgreement
{
    @SerializedName("result")
    public boolean result;

    @SerializedName("data")
    public String data;
}
