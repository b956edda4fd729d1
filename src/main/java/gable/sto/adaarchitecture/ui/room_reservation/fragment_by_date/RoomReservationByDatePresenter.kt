/*
 * Runs the by-date room search. onSearchClicked reads the start and end Calendars and the seat
 * count from the view, sends them as a JSON request through ada.service, and passes the returned
 * rooms back to the view. Loading is shown before the request and dismissed in both callbacks.
 */
package gable.sto.adaarchitecture.ui.room_reservation.fragment_by_date

import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAMeetingRoomO365Listener
import gable.sto.adacore.db.ADAMeetingRoomO365
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONObject

class RoomReservationByDatePresenter(private val view: RoomReservationByDateView, private val ada: ADA) {

    /**
     * Uses the device's default locale and time zone, and keeps minute precision, so seconds are
     * dropped from both times.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")

    fun onSearchClicked() {
        view.showLoading()
        val startDate = view.getCurrentTime()
        val endDate = view.getCurrentEndTime()
        val duration = calculateDateInMinutes(startDate, endDate)
        val seats = view.getReservationNumberPeople()
        val params = JSONObject()
        params.put("beginTime", dateFormat.format(startDate.time))
        params.put("endTime", dateFormat.format(endDate.time))
        params.put("duringTime", duration)
        params.put("type","allRoom")
        params.put("seats",seats)
        ada.service.searchRoomO365ByDate(params, object : ADAMeetingRoomO365Listener{
            override fun onSuccess(data: MutableList<ADAMeetingRoomO365>?) {
                view.dismissLoading()
                // A null list only dismisses loading, and nothing else is shown.
                data?.let {
                    view.startActivityDisplayRoomList(data)
                }
            }

            override fun onException(e: java.lang.Exception?) {
                view.dismissLoading()
                // An exception with no message closes loading and shows nothing.
                e?.message?.let {
                    view.showSearchNotFound(it)
                }
            }

        })
    }

    /**
     * Long division truncates to whole minutes. For example, 10:00 to 11:30 is 5,400,000 ms, which
     * gives 90. The result is negative if the end comes before the start.
     */
    private fun calculateDateInMinutes(startDate:Calendar, endDate:Calendar):Long {
        return (endDate.timeInMillis-startDate.timeInMillis) / 1000 / 60
    }

    fun calculateEndTime(beginTime: Calendar, duration: Int):Calendar {
        val endTime = beginTime.clone() as Calendar
        // Because duration / 60 is integer division, 90 minutes becomes 1 hour here and 30 minutes
        // on the next line. Both are added to a clone, so beginTime is left unchanged.
        val hourIncrement = Math.ceil((duration / 60).toDouble()).toInt()
        val minuteIncrement = duration % 60
        endTime.add(Calendar.HOUR_OF_DAY,hourIncrement)
        endTime.add(Calendar.MINUTE,minuteIncrement)
        return endTime
    }
}
