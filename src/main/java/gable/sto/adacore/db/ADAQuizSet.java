/*
 * Gson-mapped quiz set with Thai and English titles and details, the creator's names, start and
 * end times as text, an answer count, type, answered flag, image and its questions. setImageID
 * turns an image id into a quiz file URL.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import gable.sto.adacore.utils.PathUtils;

import java.io.Serializable;
import java.util.List;

public class ADAQuizSet implements Serializable {
    public  @SerializedName("questions_set_id") int id;
    public  @SerializedName("questions_set_th") String titleTH;
    public  @SerializedName("questions_set_en") String titleEN;
    public  @SerializedName("questions_set_detail_th") String detailTH;
    public  @SerializedName("questions_set_detail_en") String detailEN;
    public  @SerializedName("firstname_th") String creatorNameTH;
    public  @SerializedName("firstname_en") String creatorNameEN;
    public  @SerializedName("lastname_th") String creatorLastNameTH;
    public  @SerializedName("lastname_en") String creatorLastNameEN;
    public  @SerializedName("questions_set_start_time") String startDate;
    public  @SerializedName("questions_set_end_time") String endDate;
    /**
     * member_answered is read as text, not a number.
     */
    public  @SerializedName("member_answered") String numberAnswered;
    public  @SerializedName("questions_set_type") int quizType;
    public  @SerializedName("answered") Boolean answered;
    public  @SerializedName("questions_set_image") String quizImage;
    /**
     * Overwrites quizImage; for id abc it stores BASE_URL followed by file?id=abc&mediaType=quiz.
     */
    public void setImageID(String imageID) {
        this.quizImage = String.format("%sfile?id=%s&mediaType=quiz", PathUtils.BASE_URL, imageID);
    }

    public Boolean onActive;
    public  @SerializedName("questions")  List<ADAQuiz> quizList;

}
