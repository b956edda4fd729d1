/*
 * Gives a booking screen three ADA service calls: book a meeting room, update a booking and verify
 * EWS credentials. The constructor builds ADA with the application language and stores the
 * listener. Each call passes its arguments through to ada.service with an ADAJSONCallback. A
 * successful result goes to the matching listener method, and any exception goes to
 * onRoomReservationMeetingBookingException. If the service is null, a call does nothing and the
 * listener is never notified.
 */
package gable.sto.adaarchitecture.ui.services.room_reservation.meeting

import android.content.Context
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAJSONCallback
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAReserve
import org.json.JSONObject

class RoomReservationMeetingBookingPresenter {
    var context : Context?;

    var ada: ADA?;

    /**
     * Receives every result; if it is null, results are silently dropped.
     */
    var detailListener : RoomReservationMeetingBookingListener? = null;

    constructor(ctx: Context, lif: RoomReservationMeetingBookingListener) {

        context = ctx;

        // Create the ADA instance
        ada = ADA(context, LanguageHelper.getApplicationLanguage(context!!))

        detailListener = lif;

    }

    /**
     * The reserve, the credentials and the attendee list are forwarded unchanged; success reaches
     * onBookingMeetingRoom.
     */
    fun bookingMeetingRoom(reserve: ADAReserve, email: String, password: String, attendees: List<ADAContactUser>) {

        if (this.ada?.service != null) {
            this.ada?.service!!.bookingMeetingRoom(reserve, email, password, attendees, object : ADAJSONCallback {

                override fun onSuccess(json: JSONObject) {
                    detailListener?.onBookingMeetingRoom(json)
                }

                override fun onException(ex: Exception) {
                    detailListener?.onRoomReservationMeetingBookingException(ex)
                }
            })
        }
    }

    /**
     * This mirrors bookingMeetingRoom but calls the service's update, and success reaches
     * onUpdateMeetingRoom.
     */
    fun updateMeetingRoom(reserve: ADAReserve, email: String, password: String, attendees: List<ADAContactUser>) {

        if (this.ada?.service != null) {
            this.ada?.service!!.updateMeetingRoom(reserve, email, password, attendees, object : ADAJSONCallback {

                override fun onSuccess(json: JSONObject) {
                    detailListener?.onUpdateMeetingRoom(json)
                }

                override fun onException(ex: Exception) {
                    detailListener?.onRoomReservationMeetingBookingException(ex)
                }
            })
        }
    }

    /**
     * Only the credentials are sent; success reaches onVerifyEWS with the service's JSON.
     */
    fun verifyEWS(email: String, password: String) {
        if (this.ada?.service != null) {
            this.ada?.service!!.verifyEWS(email, password, object : ADAJSONCallback {

                override fun onSuccess(json: JSONObject) {
                    detailListener?.onVerifyEWS(json)
                }

                override fun onException(ex: Exception) {
                    detailListener?.onRoomReservationMeetingBookingException(ex)
                }
            })
        }
    }
}
