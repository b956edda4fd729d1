package gable.sto.adaarchitecture.ui.services.room_reservation.list

import android.content.Context

import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAJSONCallback
import gable.sto.adacore.callback.ADARoomReserveListener
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAReserve

import java.util.Date

import org.json.JSONObject

/**
 * Presenter class
 *
 * Class to receive UI callbacks and pass it to data model and wait for model to return data
 */
class RoomReservationListPresenter(ctx: Context, lif: RoomReservationListListener) {
    //    Context instance
    var context: Context? = null
    // ADA instance will be used to access data model from any UI class
    var ada: ADA? = null
    // variable to hold an instance for RoomReservationListListener
    var detailListener: RoomReservationListListener? = null

    init {
        context = ctx
        // The ADA instance is built once with the application language read at construction; a
        // language change later is not picked up by this presenter.
        ada = ADA(ctx, LanguageHelper.getApplicationLanguage(ctx))
        detailListener = lif
    }

    /**
     * This method will get the room reservations between given [beginTime] and [endTime]
     *
     * @param beginTime start time
     * @param endTime end time
     * @param isOwner owner flag passed to the service
     */
    fun getRoomReservation(beginTime: Date, endTime: Date, isOwner: Boolean) {
        // The safe calls mean that if ada or its service is null, no request is made and neither
        // listener callback fires, so the caller gets no success and no error.
        ada?.service?.getRoomReservation(beginTime, endTime, isOwner, object : ADARoomReserveListener {
            override fun onSuccess(reservedRoom: MutableList<ADAReserve>) {
                // The list is handed to the listener as received; it is not copied or filtered
                // here, and detailListener being null drops the result silently.
                detailListener?.onRoomReservation(reservedRoom)
            }

            // Failures from all three requests (list, cancel, verify) reach the same
            // onRoomReservationListException, so the listener cannot tell which request failed
            // from this callback alone.
            override fun onException(ex: Exception) {
                detailListener?.onRoomReservationListException(ex)
            }

        })
    }

    /**
     * This method will be used to cancel the meeting room booking
     *
     * @param cancelDetail Reason for cancellation
     * @param reserve instance of reserved room
     * @param email work email id of logged in user
     * @param password password used to authenticate user for EWS
     * @param attendees attendees of the meeting
     */
    fun cancelMeetingRoom(cancelDetail: String, reserve: ADAReserve, email: String, password: String, attendees: MutableList<ADAContactUser>) {
        ada?.service?.cancelMeetingRoom(cancelDetail, reserve, email, password, attendees, object : ADAJSONCallback {
            override fun onSuccess(json: JSONObject) {
                detailListener?.onCancelMeetingRoom(json)
            }

            override fun onException(ex: Exception) {
                detailListener?.onRoomReservationListException(ex)
            }
        })
    }

    /**
     * This method will be used to Verify EWS connectivity from user input credentials
     *
     * @param email work email id of logged in user
     * @param password password used to authenticate user for EWS
     */
    fun verifyEWS(email: String, password: String) {
        // The credentials are passed straight through; this presenter does not check them for
        // empty values before the request.
        ada?.service?.verifyEWS(email, password, object : ADAJSONCallback {
            override fun onSuccess(json: JSONObject) {
                detailListener?.onVerifyEWS(json)
            }

            override fun onException(ex: Exception) {
                detailListener?.onRoomReservationListException(ex)
            }
        })
    }
}
