/*
 * Shows the time slots offered for one room, using the room, head count and JSON slot list from
 * its launch extras. onCreate sets up the action bar. Then the presenter fills room and
 * numberPeople before calling onReceivedData or onDataNotFound. A missing or empty slot list ends
 * in a dialog that leads back, and a successful reservation result closes this screen with
 * RESULT_OK.
 */
package gable.sto.adaarchitecture.ui.room_reservation.activity_time_list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adacore.db.ADAMeetingRoomO365
import gable.sto.adacore.db.ADAMeetingTimeO365

class RoomReservationTimeListActivity: AppCompatActivity(), RoomReservationTimeView {

    private var myAdapter: RoomReservationTimeAdapter? = null
    private lateinit var presenter: RoomReservationTimePresenter

    /**
     * Set by the presenter from the "people" extra, defaulting to 1, and passed on with each
     * slot's detail launch.
     */
    var numberPeople: Int = 1
    var room: ADAMeetingRoomO365? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_reservation_time_list)

        findViewById<TextView>(R.id.abTitle).text = getString(R.string.label_room_reservation_o365_choose_your_time)
        findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE
        findViewById<ImageView>(R.id.abIconLeft).setOnClickListener { onBackPressed() }

        presenter = RoomReservationTimePresenter(this)
        presenter.onReceivedIntent()
    }

    override fun onSelectedTime() {

    }

    override fun onReceivedData(timeLsit: List<ADAMeetingTimeO365>) {
        // Relies on the presenter having assigned room first; onReceivedIntent does that before
        // making this call.
        myAdapter = RoomReservationTimeAdapter(this, room!!, numberPeople, timeLsit)
        findViewById<RecyclerView>(R.id.recyclerViewTimeList)?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = myAdapter
        }
    }

    override fun onDataNotFound() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        // However the dialog is closed, it returns to the previous screen, and so does its OK
        // button.
        builder.setOnDismissListener { onBackPressed() }
        builder.setTitle(getString(R.string.label_time_title))
        builder.setMessage(getString(R.string.label_room_notime))

        builder.setPositiveButton(getString(R.string.label_room_reservation_dialog_ok)) { dialog, which ->
            onBackPressed()
        }
        builder.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A completed reservation closes the time list as well
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Passes RESULT_OK on to the screen that launched this one.
            setResult(Activity.RESULT_OK, null)
            finish()
        }
    }

}
