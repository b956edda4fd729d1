/*
 * Shows the meeting rooms passed in the launch intent as a scrollable list. It closes itself once
 * a reservation started from a row succeeds. onCreate sets the layout, then the presenter parses
 * the extras and calls onReceivedRoomList, which attaches an adapter to the RecyclerView. The
 * adapter opens the detail screen with request code 100, and onActivityResult turns a successful
 * result into this activity's own result.
 */
package gable.sto.adaarchitecture.ui.room_reservation.activity_room_list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adacore.db.ADAMeetingRoomO365
import gable.sto.adacore.db.ADAUserTheme

class RoomO365ListActivity: AppCompatActivity(), RoomO365ListView {

    /**
     * Called synchronously from initRoomList during onCreate, after the presenter has stored
     * numberPeople, so the adapter gets the requested head count.
     */
    override fun onReceivedRoomList(roomList: List<ADAMeetingRoomO365>) {
        var adapter = RoomO365ListAdapter(this, roomList, numberPeople)
        findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
        }
    }

    private lateinit var presenter: RoomO365ListPresenter
    private var theme: ADAUserTheme? = null
    /**
     * Head count passed on to the detail screen; the presenter sets it from the "people" extra,
     * defaulting to 1.
     */
    var numberPeople: Int = 1

    override fun onRoomListEmpty(resId: Int) {
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_o365_list)

        theme = ADAApplication.applicationTheme

        // The layout must already be set here, because initRoomList calls back into
        // onReceivedRoomList, which looks up the RecyclerView.
        presenter = RoomO365ListPresenter(this)
        presenter.initRoomList()

        findViewById<TextView>(R.id.abTitle).text = getString(R.string.label_room_choose_your_room_list)
        findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE
        findViewById<ImageView>(R.id.abIconLeft).setOnClickListener { onBackPressed() }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A completed reservation closes the room list as well
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, null)
            finish()
        }
    }

}
