package gable.sto.adaarchitecture.ui.room_reservation.activiry_reservation_detail

import gable.sto.adacore.db.ADAMeetingRoomO365

/**
 * Presenter of RoomO365ReservationDetailActivity
 * Use for get value from intent
 */
class RoomO365ReservationPresenter(private val view : RoomO365ReservationDetailActivity) {

    /**
     * Subject and detail are passed on as typed, even when empty; onSubjectEmpty and onDetailEmpty
     * are never called.
     */
    fun onClickedNext() {
        // get value from intent
        val inputBundle = view.intent.extras
        // The room is read from this activity's own launching intent; missing extras make the cast
        // throw instead of yielding null.
        val room : ADAMeetingRoomO365 = inputBundle?.getSerializable("room") as ADAMeetingRoomO365
        val subject = view.getSubject()
        val detail = view.getDetail()

            view.onClickedNext(room, subject, detail)


    }

}
