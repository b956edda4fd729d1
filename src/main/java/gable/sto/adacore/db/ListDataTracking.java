/*
 * Gson container pairing a list of ADAListTracking entries with a list of ADAListFavoriteTemplate
 * entries under their own keys; either stays null when its key is absent.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ListDataTracking implements Serializable {
    @SerializedName("listTracking")
    public List<ADAListTracking> listTracking;
    @SerializedName("listFavoriteTemplate")
    public List<ADAListFavoriteTemplate> listFavoriteTemplate;
}
