/*
 * Drives the reservation detail screen. init reads the room passed in the intent, decides whether
 * cancelling is still allowed, pushes the room to the activity, then requests the user's personal
 * data on a background task. cancelRoomReservation shows a confirm dialog, then a loading dialog,
 * then sends the cancel request, and closes the screen on success. init must run after the
 * activity has set its content view.
 */
package gable.sto.adaarchitecture.ui.room_reservation.activity_your_reserved_detail

import android.os.AsyncTask
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAPersonalDataListener
import gable.sto.adacore.callback.SuccessListener
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAMeetingRoomO365
import java.util.Date

/**
 * Holds the concrete activity rather than the view interface because it also needs the intent,
 * string resources, onBackPressed and showCancelReservation.
 */
class RoomYourReservationDetailPresenter(
    private val view: RoomYourReservationDetailActivity,
    private val ada: ADA,
    private val dialogHelper: DialogHelper
) {

    /**
     * Set by init from the "room" extra and stays null if the extra is absent;
     * cancelRoomReservation sends whatever it holds.
     */
    var room: ADAMeetingRoomO365? = null

    fun init() {
        //-- Room
        val extras = view.intent.extras
        if (extras != null) {
            if (extras.containsKey("room")) {
                this.room = extras.getSerializable("room") as ADAMeetingRoomO365
            }
        }
        if (this.room != null) {
            this.room?.let {
                val date = Date()
                // Cancel is offered only while the current time is before endDate. A room with no
                // end date, or one already over, keeps the button hidden.
                if (it.endDate != null && date.time < it.endDate.time) {
                    view.showCancelReservation(true)
                }
                view.onReceivedRoom(it)
            }
        } else {
            view.onRoomNotFound()
        }

        //-- Personal Data
        AsyncTask.execute {
            ada.service.getPersonalData(object : ADAPersonalDataListener {
                override fun onSuccess(user: ADAContactUser?) {
                    if (user != null) {
                        view.onReceivedPersonalData(user)
                    } else {
                        view.onPersonalNotFound()
                    }
                }

                override fun onException(ex: java.lang.Exception?) {
                    ex?.printStackTrace()
                    view.onPersonalNotFound()
                }
            })
        }
    }

    fun cancelRoomReservation() {
        dialogHelper.confirmDialog(view.getString(R.string.label_room_reservation_button_cancel),
            view.getString(R.string.label_room_confirm_to_cancel),
            object : DialogHelper.ConfirmListener {
                override fun onPositive() {
                    dialogHelper.loadingDialog()
                    // The loading dialog is dismissed on both outcomes, but only success goes
                    // back. After a failure the user stays on this screen with the button still
                    // shown.
                    ada.service.roomO365Cancel(room, object: SuccessListener{
                        override fun onSuccess() {
                            dialogHelper.dismissDialog()
                            view.onBackPressed()
                        }

                        override fun onException(ex: java.lang.Exception?) {
                            ex?.printStackTrace()
                            dialogHelper.dismissDialog()
                        }
                    })
                }

                override fun onNegative() {
                }
            },
            view.getString(R.string.label_room_reservation_o365_confirm),
            view.getString(R.string.label_room_reservation_dialog_cancel)
        )
    }
}
