/*
 * Gson-mapped event with its start and end dates as strings, an image, detail text, a rating
 * string and int flags for sending reviews and for guests. It also carries the event's topics, the
 * reviews given and the registering member, as three nested classes that are non-static and
 * package-private.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ADAEventRegister implements Serializable {
    public @SerializedName("id") int id;
    public @SerializedName("event_image") String eventImage;
    public @SerializedName("start_date") String startDate;
    public @SerializedName("send_review_enable") int sendReviewEnable;
    public @SerializedName("detail") String detail;
    public @SerializedName("end_date") String endDate;
    public @SerializedName("rating") String rating;
    public @SerializedName("name") String name;
    public @SerializedName("guest_enable") int guestEnable;

    /**
     * Member, Reviews and Topics are linked by ids: a member and a topic each carry event_id, and
     * a review carries topic_id and member_id.
     */
    class Member implements Serializable {
        public @SerializedName("id") int id;
        public @SerializedName("event_id") int eventID;
        public @SerializedName("user_id") String userID;
        public @SerializedName("user_group") String userGroup;
        public @SerializedName("member_type") int memberType;
        public @SerializedName("register_date") String registerDate;
    }

    class Reviews implements Serializable {
        public @SerializedName("id") int id;
        public @SerializedName("topic_id") int topicID;
        public @SerializedName("member_id") int memberID;
        public @SerializedName("rating") String rating;
        public @SerializedName("review_date") String reviewDate;
    }

    class Topics implements Serializable {
        public @SerializedName("id") int id;
        public @SerializedName("event_id") int eventID;
        public @SerializedName("topic") String topic;
        public @SerializedName("topic_type") int topicType;
    }

    /**
     * topics and reviews stay null, not empty, when their keys are absent from the JSON.
     */
    public @SerializedName("topics") List<Topics> topics;
    public @SerializedName("reviews") List<Reviews> reviews;
    public @SerializedName("member") Member member;



}
