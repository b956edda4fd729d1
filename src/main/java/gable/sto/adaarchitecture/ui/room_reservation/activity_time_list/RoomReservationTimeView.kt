/*
 * Callbacks the time slot presenter uses to deliver parsed slots or to report that none were
 * found.
 */
package gable.sto.adaarchitecture.ui.room_reservation.activity_time_list

import gable.sto.adacore.db.ADAMeetingTimeO365

interface RoomReservationTimeView {
    fun onSelectedTime()
    fun onReceivedData(timeLsit: List<ADAMeetingTimeO365>)
    fun onDataNotFound()
}
