/*
 * Holds one chat message and works out what kind of content it carries. getMessageType reads the
 * raw message text only when broadcast is true. It picks a TYPE by looking for marker substrings
 * in a fixed order, and as a side effect it fills the matching Message* field and builds media
 * URLs from PathUtils.BASE_URL. updateImage separately rewrites imageID into a file URL.
 */
package gable.sto.adacore.db;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import gable.sto.adacore.utils.JSONUtil;
import gable.sto.adacore.utils.PathUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ADAChatMessage implements Serializable {

    public enum TYPE {
        MESSAGE_TYPE_TEXT,
        MESSAGE_TYPE_STICKER,
        MESSAGE_TYPE_REWARD_STICKER,
        MESSAGE_TYPE_LOCATION,
        MESSAGE_TYPE_IMAGE,
        MESSAGE_TYPE_FILE,
        MESSAGE_TYPE_VIDEO,
        MESSAGE_TYPE_READ_MESSAGE,
        MESSAGE_TYPE_JSON
    }

    /**
     * unique message id
     */
    @SerializedName("id")
    public long id;

    @SerializedName("broadcast")
    public boolean broadcast;

    @SerializedName("roomID")
    public String roomID;

    @SerializedName("msgID")
    public String messageID;

    @SerializedName("senderID")
    public String senderID;

    @SerializedName("sender")
    public String sender;

    @SerializedName("message")
    public String message;

    @SerializedName("date")
    public String date;

    @SerializedName("time")
    public String time;

    @SerializedName("groupID")
    public String groupID;

    @SerializedName("imageID")
    public String imageID;

    /**
     * These are the markers searched for in message; the order of the checks in getMessageType,
     * not the order listed here, decides which type wins.
     */
    private final String CHECK_IMG = "\"messageImageID\":";
    private final String CHECK_MAP = "\"locationDesc\":";
    private final String CHECK_STICKER = "$sticker:";
    private final String CHECK_AWARD = "$reward:";
    private final String CHECK_VIDEO = "\"videoID\":";
    private final String CHECK_DOCUMENT = "\"fileID\":";

    /**
     * Null until getMessageType runs, and recomputed on every call.
     */
    private TYPE messageType;
    public boolean convertToLink = false;
    public MessageImage messageImage;
    public MessageLocation messageLocation;
    public MessageSticker messageSticker;
    public MessageReward messageReward;
    public MessageVideo messageVideo;
    public MessageDocument messageDocument;
    public MessageJSON messageJSON;

    /**
     * is this message read
     */
    public boolean isRead;

    /**
     * is the message from other language translated
     */
    public boolean translated;

    /**
     * update the url path of the image
     *
     * @param imageID raw image id in the form "id:mediaType"
     */
    public void updateImage(String imageID) {
        // For "abc:image" this yields id abc and type image, giving BASE_URL +
        // "file?id=abc&mediaType=image". Input that does not split into exactly two parts, such as
        // "abc" or "a:b:c", leaves imageID unchanged.
        String[] imgID = imageID.split(":");
        if (imgID.length == 2) {
            String id = imgID[0];
            String type = imgID[1];
            this.imageID = String.format("%sfile?id=%s&mediaType=%s", PathUtils.BASE_URL, id, type);
        }
    }

    public TYPE getMessageType() {
        // Any message with broadcast false is classed as a read receipt without its text being
        // looked at. When broadcast is true, message must be non-null, since contains is called on
        // it.
        if (broadcast) {
            Gson gson = new Gson();

            // The first marker found wins: text holding both "messageImageID": and "locationDesc":
            // becomes an image, and a text message that mentions $sticker: becomes a sticker.
            if (message.contains(CHECK_IMG)) {
                messageType = TYPE.MESSAGE_TYPE_IMAGE;
                messageImage = gson.fromJson(message, MessageImage.class);
                messageImage.updateImage();
            } else if (message.contains(CHECK_MAP)) {
                messageType = TYPE.MESSAGE_TYPE_LOCATION;
                messageLocation = gson.fromJson(message, MessageLocation.class);
            } else if (message.contains(CHECK_STICKER)) {
                messageType = TYPE.MESSAGE_TYPE_STICKER;
                messageSticker = new MessageSticker();
                messageSticker.code = message;
            } else if (message.contains(CHECK_AWARD)) {
                messageType = TYPE.MESSAGE_TYPE_REWARD_STICKER;
                messageReward = new MessageReward(message);
            } else if (message.contains(CHECK_VIDEO)) {
                messageType = TYPE.MESSAGE_TYPE_VIDEO;
                messageVideo = gson.fromJson(message, MessageVideo.class);
                // Both URLs use the same videoID and differ only by the outputType=img-preview
                // parameter on the preview.
                messageVideo.preview = String.format("%sfile?id=%s&mediaType=video&outputType=img-preview", PathUtils.BASE_URL, messageVideo.videoID);
                messageVideo.video = String.format("%sfile?id=%s&mediaType=video", PathUtils.BASE_URL, messageVideo.videoID);
            } else if (message.contains(CHECK_DOCUMENT)) {
                messageType = TYPE.MESSAGE_TYPE_FILE;
                messageDocument = gson.fromJson(message, MessageDocument.class);
                messageDocument.path = String.format("%sfile?id=%s&mediaType=document", PathUtils.BASE_URL, messageDocument.fileID);
            } else if (JSONUtil.isJSONValid(message)){
                messageType = TYPE.MESSAGE_TYPE_JSON;
                MessageJSON json = new MessageJSON();
                try {
                    json.data = new JSONObject(message);
                    messageJSON = json;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                messageType = TYPE.MESSAGE_TYPE_TEXT;
            }
        } else {
            messageType = TYPE.MESSAGE_TYPE_READ_MESSAGE;
        }
        return messageType;
    }
}
