/*
 * Listener for chat-room events, with one method per kind: a no-argument authentication signal, a
 * message-log list, a member list of ADAContactUser, a sticker-set list, one received
 * ADAChatMessage, and an Exception.
 */
package gable.sto.adacore.callback;

import gable.sto.adacore.db.ADAChatMessage;
import gable.sto.adacore.db.ADAContactUser;
import gable.sto.adacore.db.ADAStickerSet;

import java.util.List;

public interface ADAChatRoomListener {
    void onAuthentication();
    void onMessageLog(List<ADAChatMessage> messages);
    void onMemberList(List<ADAContactUser> contacts);
    void onStickerList(List<ADAStickerSet> stickers);
    void onReceivedMessage(ADAChatMessage message);
    void onException(Exception e);
}
