/*
 * Holder for a raw org.json JSONObject payload, without Gson key mappings.
 */
package gable.sto.adacore.db;

import java.io.Serializable;

import org.json.JSONObject;

public class MessageJSON implements Serializable
{
    public JSONObject data;
}
