/*
 * Shows one of the user's room reservations: subject, booked time span, detail text and a
 * participants list, plus a red cancel button. The activity builds its views, then hands control
 * to the presenter, which reads the room from the launching intent and calls back into the
 * onReceived and NotFound methods. The cancel button routes back to the presenter's
 * confirm-and-cancel flow.
 */
package gable.sto.adaarchitecture.ui.room_reservation.activity_your_reserved_detail

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAMeetingRoomO365
import gable.sto.adacore.db.ADAUserTheme
import kotlinx.android.synthetic.main.activity_room_your_reservation_detail.*
import java.text.SimpleDateFormat
import java.util.Calendar

class RoomYourReservationDetailActivity : AppCompatActivity(), RoomYourReservationDetailView {

    private lateinit var presenter: RoomYourReservationDetailPresenter
    private var theme: ADAUserTheme? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_your_reservation_detail)
        theme = ADAApplication.applicationTheme
        icClose.text = "\uf00d"
        icClose.setOnClickListener {
            onBackPressed()
        }

        // The cancel button gets a red fill with rounded corners and a 4px stroke in the same
        // colour, so only the filled shape shows.
        val drawable = GradientDrawable()
        drawable.setStroke(4, Color.RED)
        drawable.setColor(Color.RED)
        drawable.cornerRadius = 10f;
        btnCancel.background = drawable;
        btnCancel.setTextColor(Color.WHITE)
        btnCancel.setOnClickListener {
            presenter.cancelRoomReservation()
        }
        // The presenter is created only after setContentView because init immediately calls
        // showCancelReservation and onReceivedRoom, which touch the inflated views. The click
        // listener above reads presenter only when tapped, by which point it is assigned.
        presenter = RoomYourReservationDetailPresenter(this, ADA(this), DialogHelper(this))
        presenter.init()
    }

    // ########################### Views ############################### //
    override fun onReceivedRoom(room: ADAMeetingRoomO365) {
        tvSubject.text = room.subject
        tvDate.text = getBookingDate(room)
        tvDetail.text = room.detail
        // The participants label is filled with the fixed count 1, matching the single user that
        // onReceivedPersonalData puts in the list.
        tvParticipants.text = String.format(
            getString(R.string.label_room_participants),
            1
        )
    }

    override fun onRoomNotFound() {
    }

    override fun onReceivedPersonalData(user: ADAContactUser) {
        // The list holds only the user returned by the personal-data request. The adapter is
        // attached inside runOnUiThread because the presenter starts that request from a
        // background task.
        val participants: MutableList<ADAContactUser> = ArrayList()
        user.let { participants.add(it) }
        val adapter =
            RoomYourReservationDetailAdapter(this, participants, ADA(this))
        runOnUiThread {
            recyclerViewParticipants?.let {
                it.layoutManager = LinearLayoutManager(this)
                it.adapter = adapter
            }
        }
    }

    override fun onPersonalNotFound() {
    }

    /**
     * Parses both ends with the pattern yyyy-MM-dd HH:mm, and a string that does not match makes
     * parse throw. When start and end fall on the same calendar day, only the end time is
     * appended. For example, 09:00 to 10:30 on one day gives "<day> <month> <year> 09:00 - 10:30";
     * otherwise both ends are written in full. Month names follow the default locale.
     */
    private fun getBookingDate(room: ADAMeetingRoomO365): String {
        var result = ""
        room.let {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val calendarStart = Calendar.getInstance()
            calendarStart.time = sdf.parse(room.dateStart)
            val calendarend = Calendar.getInstance()
            calendarend.time = sdf.parse(room.dateEnd)
            if (calendarStart != null && calendarend != null) {
                val sameDate =
                    (calendarStart[Calendar.DAY_OF_MONTH] == calendarend[Calendar.DAY_OF_MONTH] && calendarStart[Calendar.MONTH] == calendarend[Calendar.MONTH] && calendarStart[Calendar.YEAR] == calendarend[Calendar.YEAR])
                result = if (sameDate) {
                    SimpleDateFormat("dd MMMM yyyy HH:mm").format(calendarStart.time)
                        .toString() + " - " + SimpleDateFormat("HH:mm").format(
                        calendarend.time
                    )
                } else {
                    SimpleDateFormat("dd MMMM yyyy HH:mm").format(calendarStart.time)
                        .toString() + " - " + SimpleDateFormat("dd MMMM yyyy HH:mm").format(
                        calendarend.time
                    )
                }
            }

        }
        return result
    }

    /**
     * Hides the button by default; the presenter passes true only for a reservation whose end is
     * still in the future.
     */
    fun showCancelReservation(show: Boolean = false) {
        btnCancel.visibility = if (show) View.VISIBLE else View.GONE
    }
    // ########################### Views ############################### //
}
