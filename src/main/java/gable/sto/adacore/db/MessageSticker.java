/*
 * Gson model of a sticker message carrying just the sticker code string.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageSticker implements Serializable
{
    @SerializedName("code")
    public String code;
}
