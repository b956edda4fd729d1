/*
 * Gson model of one vote choice with its id, the vote_id it carries, a seq number and detail text;
 * nothing here sorts choices by seq.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADAVoteChoice implements Serializable
{
    @SerializedName("id")
    public int id;

    @SerializedName("vote_id")
    public int voteID;

    @SerializedName("seq")
    public int seq;

    @SerializedName("detail")
    public String detail;
}
