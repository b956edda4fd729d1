/*
 * Callbacks the room list presenter uses to deliver parsed rooms or an empty-list message
 * resource, plus loading hooks.
 */
package gable.sto.adaarchitecture.ui.room_reservation.activity_room_list

import gable.sto.adacore.db.ADAMeetingRoomO365

interface RoomO365ListView {
    fun onReceivedRoomList(roomList: List<ADAMeetingRoomO365>)
    fun onRoomListEmpty(resId: Int)
    fun showLoading()
    fun dismissLoading()
}
