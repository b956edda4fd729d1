package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

/**
 * database for client code objects
 */
public class ADAClientCode {

    /**
     * client code
     */
    @SerializedName("code")
    public String code;

    /**
     * client domain
     */
    @SerializedName("domain")
    public String domain;

    /**
     * client name
     */
    @SerializedName("name")
    public String name;
}
