/*
 * Unpacks the time list activity's launch extras into its room, head count and parsed slot list,
 * and reports missing or empty data through onDataNotFound.
 */
package gable.sto.adaarchitecture.ui.room_reservation.activity_time_list

import com.google.gson.Gson

import gable.sto.adacore.db.ADAMeetingRoomO365
import gable.sto.adacore.db.ADAMeetingTimeO365

import org.json.JSONArray

class RoomReservationTimePresenter(private val view: RoomReservationTimeListActivity) {

    fun onReceivedIntent() {
        val extras = view.intent.extras
        if (extras == null) {
            view.onDataNotFound()
            return
        }

        val data = extras.getString("data")
        // Head count and room are stored before the data check, defaulting to 1 and null when
        // their keys are absent.
        view.numberPeople = if (extras.containsKey("people")) extras.getInt("people") else 1
        view.room = if (extras.containsKey("room")) extras.getSerializable("room") as ADAMeetingRoomO365? else null

        if (data == null) {
            view.onDataNotFound()
            return
        }

        val jsonArray = JSONArray(data)
        val list = ArrayList<ADAMeetingTimeO365>()
        val gson = Gson()
        for (k: Int in 0 until jsonArray.length()) {
            val jsonData = jsonArray.getJSONObject(k)
            val item = gson.fromJson(jsonData.toString(), ADAMeetingTimeO365::class.java)
            list.add(item)
        }

        // Unlike the room list, an empty array such as "[]" counts as no data rather than an empty
        // list.
        if (list.isEmpty()) {
            view.onDataNotFound()
            return
        }

        view.onReceivedData(list)
    }
}
