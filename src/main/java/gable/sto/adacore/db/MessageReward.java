/*
 * Reward message parsed from one semicolon-separated string into code, sticker image URL, point
 * value and comment.
 */
package gable.sto.adacore.db;

import gable.sto.adacore.utils.PathUtils;

import java.io.Serializable;

public class MessageReward implements Serializable
{
    public String imageID;

    public String comment;

    public String code;

    public int point;

    /**
     * Example: "r:42;10;well done" gives code "r:42", imageID BASE_URL +
     * "file?id=42&mediaType=sticker", point 10 and comment "well done". Only codeImage[1] is used,
     * so in "a:b:c" the id is "b". Missing parts leave fields null or 0.
     */
    public MessageReward(String data) {
        String builtData[] = data.split(";");
        // split drops trailing empty parts, so the input ";" gives length 0 and nothing is set.
        if (builtData.length > 0) {
            code = builtData[0];
            String codeImage[] = code.split(":");
            if (codeImage.length > 1) {
                String id = codeImage[1];
                imageID = String.format("%sfile?id=%s&mediaType=sticker", PathUtils.BASE_URL, id);
            }
        }
        if (builtData.length > 1) {
            // A second part that is not an integer, even an empty one as in "x;;y", throws
            // NumberFormatException out of the constructor.
            point = Integer.parseInt(builtData[1]);
        }
        if (builtData.length > 2) {
            comment = builtData[2];
        }
    }
}
