/*
 * Moves booking data from the intent into RoomO365ConfirmActivity and sends the booking request.
 * init must run first, because it sets the activity's room and head count and fills the labels.
 * onConfirmClicked later reads those values back into a JSON body for roomO365Appointment. A
 * loading dialog stays up until the service reports success or an exception, and it is dismissed
 * after the view has been told the outcome.
 */
package gable.sto.adaarchitecture.ui.room_reservation.activity_reservation_confirm

import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.SuccessListener
import gable.sto.adacore.db.ADAMeetingRoomO365
import org.json.JSONObject

class RoomO365ConfirmPresenter(private val view: RoomO365ConfirmActivity,
                               private val ada: ADA,
                               private val dialogHelper: DialogHelper) {

    fun init(){

        // get from intent
        val bundle = view.intent.extras

        // if there are no data return null error
        if(bundle == null){
            // With no extras at all, the view gets 0 as resId. When the extras lack room, subject
            // or detail, no view method is called and nothing is shown.
            view.onDataEmptyOrNull(0)
        }else{

            // call receive intent data function
            if(bundle.containsKey("room") && bundle.containsKey("subject") && bundle.containsKey("detail")){

                val room : ADAMeetingRoomO365 = bundle.getSerializable("room") as ADAMeetingRoomO365
                val subject = bundle.getString("subject")
                val detail = bundle.getString("detail")
                var people = 1;
                if(bundle.containsKey("people")){
                    people = bundle.getInt("people")
                }

                // pass properties to view
                view.bookingRoom = room
                view.numberPeople = people

                // These casts throw if the subject or detail extra holds null.
                view.onReceivedIntentData(room,subject as String, detail as String)

            }

        }
    }

    fun onConfirmClicked(){

        dialogHelper.loadingDialog()

        // get value
        val room = view.getRoom()
        val subject = view.getSubject()
        val detail = view.getDetail()


        val json = JSONObject()
        json.put("beginTime",room.start)
        json.put("endTime",room.end)
        json.put("room_id",room.roomID)
        json.put("usedTitle",subject)
        json.put("usedDetail",detail)
        val people = view.getReserveNumberPeople()
        // The head count comes from the view and is 1 unless the intent carried a people extra.
        json.put("people",people)

        ada.service.roomO365Appointment(json,
                object : SuccessListener{
                    override fun onSuccess() {
                        view.appointmentSuccess()
                        dialogHelper.dismissDialog()
                    }

                    override fun onException(ex: Exception?) {
                        ex?.printStackTrace()
                        view.appointmentFailed()
                        dialogHelper.dismissDialog()
                    }

                })



    }



}
