/*
 * Reads the room list and head count from the activity's launch extras, parses the JSON array of
 * rooms with Gson and hands the result back to the activity.
 */
package gable.sto.adaarchitecture.ui.room_reservation.activity_room_list

import com.google.gson.Gson

import gable.sto.adaarchitecture.R
import gable.sto.adacore.db.ADAMeetingRoomO365

import org.json.JSONArray

class RoomO365ListPresenter(private val view: RoomO365ListActivity) {

    fun initRoomList() {
        var roomsList: JSONArray
        val extras = view.intent?.extras
        if (extras == null) {
            view.onRoomListEmpty(R.string.label_room_list_empty)
            return
        }

        var jsonData: String? = null
        if (extras.containsKey("data")) {
            jsonData = extras.getString("data")
        }

        // The head count is stored before the data check, so it is set even when no room data
        // follows; if the key is absent it falls back to 1.
        if (extras.containsKey("people")) {
            view.numberPeople = extras.getInt("people");
        } else {
            view.numberPeople = 1
        }

        if (jsonData == null) {
            view.onRoomListEmpty(R.string.label_room_list_empty)
            return
        }

        // An empty array still reaches onReceivedRoomList as an empty list; malformed text or an
        // element that is not an object makes org.json throw.
        roomsList = JSONArray(jsonData)
        val list = ArrayList<ADAMeetingRoomO365>()
        val gson = Gson()
        for (k: Int in 0 until roomsList.length()) {
            val jsonData = roomsList.getJSONObject(k)
            val item = gson.fromJson(
                jsonData.toString(),
                ADAMeetingRoomO365::class.java
            )
            list.add(item)
        }
        view.onReceivedRoomList(list)
    }

}
