/*
 * Gson-mapped quiz choice with Thai and English text, seq and the answers recorded for it.
 */
package gable.sto.adacore.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ADAQuizChoice implements Serializable {
    public @SerializedName("questions_choice_id") int choiceID;
    public @SerializedName("questions_choice_th") String titleTh;
    public @SerializedName("questions_choice_en") String titleEn;
    public @SerializedName("seq") int seq;

    public @SerializedName("answers") List<ADAQuizAnswers> answerData;

    public Boolean correctAnswer;
}
