/*
 * Holds one contact record as Gson maps it from JSON, plus helpers that read the two JSON strings
 * it carries. The first string, columns, is a JSON array that says which attributes to show and
 * gives their Thai and English labels. The second, raw, is a JSON object holding the contact's
 * attribute values. getContactDisplay and getFullContactDisplay walk this object's columns and
 * look each attribute up in the given user through getValueFromColumn. The cover-image setters
 * turn a file key into a URL on PathUtils.BASE_URL, getAnswerChoice turns ansChoices into vote
 * choices, and getMember reads the nested member object out of raw.
 */
package gable.sto.adacore.db;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import gable.sto.adacore.utils.ADALanguage;
import gable.sto.adacore.utils.PathUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADAContactUser implements Serializable{
    /**
     * Parses raw into a fresh JSONObject on every call and returns the stored value for colAttr as
     * it is, so an explicit JSON null comes back as JSONObject.NULL, not Java null. Java null
     * means the key is absent or parsing threw; the exception is printed, not rethrown.
     */
    public Object getValueFromColumn(String colAttr) {
        try {
            JSONObject jsonObject = new JSONObject(raw);
            if(jsonObject.has(colAttr)) {
                return jsonObject.get(colAttr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public @SerializedName("user_id") String userID;
    public @SerializedName("user_group") String userGroup;
    public @SerializedName("agent") int agent;
    public @SerializedName("contact_display") String contactDisplay;
    public @SerializedName("group_seq") String groupSeq;
    public @SerializedName("id") int id;
    /**
     * JSON array text of column descriptors; the display methods read contact_display,
     * attr_th/attr_en and label_th/label_en from each element, and parse this text again on every
     * call.
     */
    public @SerializedName("columns") String columns;
    public @SerializedName("contact_display_en") String contactDisplayEN;
    public @SerializedName("company_th") String companyTH;
    public @SerializedName("user_image") String userImage;
    public @SerializedName("email") String email;
    public @SerializedName("firstname_th") String firstNameTH;
    public @SerializedName("nickname_th") String nickNameTH;
    public @SerializedName("position") String position;
    public @SerializedName("phoneno") String phoneNo;
    public @SerializedName("site") String site;
    public @SerializedName("mobile") String mobile;
    public @SerializedName("ext") String ext;
    public @SerializedName("answer") Boolean isAnswer;
    public @SerializedName("unit") String unit;
    public @SerializedName("unitid") String unitID;
    public @SerializedName("call_id") String callID;
    /**
     * JSON object text holding the contact's values keyed by column attribute, plus an optional
     * member object read by getMember.
     */
    public @SerializedName("raw") String raw;
    public @SerializedName("insert_time") String insertTime;
    public @SerializedName("contact_cover_image") String contactCoverImage;
    /**
     * Each of the five cover-image setters stores nothing when key is null, keeping the previous
     * value; otherwise, for key abc, it stores BASE_URL followed by
     * file?id=abc&mediaType=contact-cover, the same media type in all five.
     */
    public void setContactCoverImage(String key) {
        if(key != null)
            this.contactCoverImage = String.format("%sfile?id=%s&mediaType=contact-cover", PathUtils.BASE_URL, key);
    }

    public @SerializedName("recent_cover_image") String recentCoverImage;
    public void setRecentCoverImage(String key) {
        if(key != null)
            this.recentCoverImage = String.format("%sfile?id=%s&mediaType=contact-cover", PathUtils.BASE_URL, key);
    }

    public @SerializedName("message_cover_image") String messageConverImage;
    public void setMessageCoverImage(String key) {
        if(key != null)
            this.messageConverImage = String.format("%sfile?id=%s&mediaType=contact-cover", PathUtils.BASE_URL, key);
    }

    public @SerializedName("service_cover_image") String serviceConverImage;
    public void setServiceCoverImage(String key) {
        if(key != null)
            this.serviceConverImage = String.format("%sfile?id=%s&mediaType=contact-cover", PathUtils.BASE_URL, key);
    }

    public @SerializedName("people_cover_image") String peopleConverImage;
    public void setPeopleCoverImage(String key) {
        if(key != null)
            this.peopleConverImage = String.format("%sfile?id=%s&mediaType=contact-cover", PathUtils.BASE_URL, key);
    }

    public @SerializedName("firstname_en") String firstNameEN;
    public @SerializedName("lastname_th") String lastNameTH;
    public @SerializedName("lastname_en") String lastNameEN;
    public @SerializedName("company_en") String companyEN;

    public Date lastContact;

    public String ansChoices;


    /**
     * Columns come from this object, values from the user argument. Only columns whose
     * contact_display is 1 are used; THAI picks the _th keys and every other language the _en
     * keys. A value that is null, JSON null or the empty string drops the column. For example,
     * attr_th mobile with label_th Tel and raw holding mobile 0812 adds {label: Tel, value: 0812,
     * attr: mobile}. Any exception, such as a missing label key, discards the partial array and
     * returns null.
     */
    public JSONArray getContactDisplay(ADAContactUser user, ADALanguage lang) {
        try {
            JSONArray contactDisplay = new JSONArray();
            JSONArray columns = new JSONArray(this.columns);

            for(int i = 0; i < columns.length(); i++) {
                JSONObject col = columns.getJSONObject(i);
                // A column without contact_display is skipped; a non-numeric one makes getInt
                // throw, ending the whole call with null.
                if(col.has("contact_display")) {
                    if (col.getInt("contact_display") == 1) {
                        if (lang == ADALanguage.THAI) {
                            // The value is looked up up to four times, and each lookup reparses
                            // raw.
                            if (user.getValueFromColumn(col.getString("attr_th")) != null && user.getValueFromColumn(col.getString("attr_th")) != JSONObject.NULL && !user.getValueFromColumn(col.getString("attr_th")).equals(""))
                                contactDisplay.put(new JSONObject()
                                        .put("label", col.getString("label_th"))
                                        .put("value", user.getValueFromColumn(col.getString("attr_th")))
                                        .put("attr", col.getString("attr_th")));
                        } else {
                            if (user.getValueFromColumn(col.getString("attr_en")) != null && user.getValueFromColumn(col.getString("attr_en")) != JSONObject.NULL && !user.getValueFromColumn(col.getString("attr_en")).equals(""))
                                contactDisplay.put(new JSONObject()
                                        .put("label", col.getString("label_en"))
                                        .put("value", user.getValueFromColumn(col.getString("attr_en")))
                                        .put("attr", col.getString("attr_en")));
                        }
                    }
                }
            }
            return contactDisplay;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike getContactDisplay, this includes every column regardless of contact_display, and does
     * not drop empty values. A missing or JSON null value is put as null, which JSONObject.put
     * removes, so that entry has only a label.
     */
    public JSONArray getFullContactDisplay(ADAContactUser user, ADALanguage lang) {
        // A missing attr or label key throws inside the loop, so the caller gets null rather than
        // the entries built so far.
        try {
            JSONArray contactDisplay = new JSONArray();
            JSONArray columns = new JSONArray(this.columns);

            for(int i = 0; i < columns.length(); i++) {
                JSONObject col = columns.getJSONObject(i);
                if(lang == ADALanguage.THAI) {
                    Object value = user.getValueFromColumn(col.getString("attr_th"));
                    contactDisplay.put(new JSONObject()
                            .put("label", col.getString("label_th"))
                            .put("value", value == JSONObject.NULL ? null : value));
                } else {
                    Object value = user.getValueFromColumn(col.getString("attr_en"));
                    contactDisplay.put(new JSONObject()
                            .put("label", col.getString("label_en"))
                            .put("value", value == JSONObject.NULL ? null : value));
                }
            }
            return contactDisplay;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Never returns null: with no ansChoices the list is empty, and if parsing fails midway the
     * choices added before the failure are kept. Each element is turned back into text and mapped
     * by Gson onto ADAVoteChoice.
     */
    public List<ADAVoteChoice> getAnswerChoice() {
        List<ADAVoteChoice> result = new ArrayList<>();
        try {
            if(ansChoices != null) {
                JSONArray array = new JSONArray(ansChoices);
                Gson gson = new Gson();

                for(int i = 0; i < array.length(); i++) {
                    result.add(
                            gson.fromJson(array.getJSONObject(i).toString(), ADAVoteChoice.class)
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when raw is null, has no member key, or fails to parse; a member value that is
     * not a JSON object makes getJSONObject throw JSONException, also giving null. Exceptions
     * raised by Gson are not JSONException and reach the caller.
     */
    public ADAUser getMember() {
        try {
            if(raw != null) {
                JSONObject jsonObject = new JSONObject(raw);
                JSONObject member = (jsonObject.has("member")) ? jsonObject.getJSONObject("member") : null;
                if (member != null) {
                    return new Gson().fromJson(member.toString(), ADAUser.class);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
