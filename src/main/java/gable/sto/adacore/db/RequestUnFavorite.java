/*
 * Gson request body listing template ids under the "templates" key; the boxed Integers allow null
 * entries.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RequestUnFavorite implements Serializable {
    @SerializedName("templates")
    public List<Integer> templates;
}
