/*
 * Maps each supported language to its two-letter code, which getValue returns.
 */
package gable.sto.adacore.utils;

public enum ADALanguage {
    THAI("th"),
    ENGLISH("en"),
    ;

    private String lang;
    private ADALanguage(String lng){
        lang = lng;
    }
    public String getValue(){return lang;}
}
