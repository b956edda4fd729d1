/*
 * Gson-mapped quiz question with Thai and English text and hints, the answers text, seq and its
 * list of choices.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ADAQuiz implements Serializable{
    public @SerializedName("questions_id")
    int id;

    public @SerializedName("questions_th")
    String titleTh;

    public @SerializedName("questions_en")
    String titleEn;

    public @SerializedName("answers")
    String answers;

    public @SerializedName("seq")
    int seq;

    public @SerializedName("choices")
    List<ADAQuizChoice> choiceList;

    public String answerEN;
    public String answerTH;

    public @SerializedName("questions_hint_text_th")
    String hintTh;

    public @SerializedName("questions_hint_text_en")
    String hintEn;

    public Boolean singleChoice;
}
