/*
 * Callbacks the booking presenter uses: one per successful request, plus one shared exception
 * handler.
 */
package gable.sto.adaarchitecture.ui.services.room_reservation.meeting

import org.json.JSONObject

interface RoomReservationMeetingBookingListener {
    fun onBookingMeetingRoom(json: JSONObject);
    fun onUpdateMeetingRoom(json: JSONObject);
    fun onVerifyEWS(json: JSONObject);
    fun onRoomReservationMeetingBookingException(ex: Exception);
}
