package gable.sto.adaarchitecture.ui.room_reservation.activity_reservation_confirm

import gable.sto.adacore.db.ADAMeetingRoomO365

/**
 * Interface for get and pass the data to RoomO365ConfirmActivity
 *
 * Default flow
 * 1) RoomO365ConfirmActivity will initialize the UI and call presenter.init()
 * 2) RoomO365ConfirmPresenter.init() -> will grab the data from intent and
 *    pass the value to view by
 *    onDataEmptyOrNull()
 *    onReceivedIntentData()
 * 3) RoomO365ConfirmActivity.onReceivedIntentData() will get called and will update UI data here
 * 4) after user clicked confirm to process to booking RoomO365ConfirmPresenter.onConfirmClicked()
 *    will get called for processing the data
 * 5) RoomO365ConfirmPresenter will trigger to ADA methods -> roomO365Appointment
 * 6) if data successfull will call RoomO365ConfirmActivity.appointmentSuccess()
 *    if data error case will call RoomO365ConfirmActivity.appointmentFailed()
 */
interface RoomO365ConfirmView {
    /**
     * Flow steps below follow the order RoomO365ConfirmPresenter calls these methods.
     */
    fun onConfirmClicked()
    /**
     * resId is passed as 0 when the intent carries no extras.
     */
    fun onDataEmptyOrNull(resId : Int)
    fun onReceivedIntentData(room : ADAMeetingRoomO365, subject : String, detail : String)
    fun getRoom() : ADAMeetingRoomO365
    fun getSubject() : String
    fun getDetail() : String
    /**
     * Expects room.start and room.end as "yyyy-MM-dd HH:mm" strings.
     */
    fun getBookingDate(room: ADAMeetingRoomO365) : String
    /**
     * Returns 1 unless the launching intent set "people".
     */
    fun getReserveNumberPeople() : Int
    /**
     * Called from the service callback; implementations end the flow with RESULT_OK.
     */
    fun appointmentSuccess()
    fun appointmentFailed()
}
