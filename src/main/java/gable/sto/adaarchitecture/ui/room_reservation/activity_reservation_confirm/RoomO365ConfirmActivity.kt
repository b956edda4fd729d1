/*
 * Shows the room, subject, detail and booking time received from the detail screen, and submits
 * the booking when the confirm button is pressed. In onCreate, the presenter's init fills
 * bookingRoom and numberPeople and writes the texts into the labels. On confirm, the room and head
 * count are read back from those fields, and the subject and detail are read back from the labels.
 * A successful booking shows a dialog whose OK button returns RESULT_OK to the detail screen,
 * which then closes as well.
 */
package gable.sto.adaarchitecture.ui.room_reservation.activity_reservation_confirm

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAMeetingRoomO365
import gable.sto.adacore.db.ADAUserTheme
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Activity just work for just confirm box
 * Get the value from intent of RoomO365ReservationDetailActivity
 */
public class RoomO365ConfirmActivity : AppCompatActivity(), RoomO365ConfirmView {


    // view depend properties
    lateinit var theme : ADAUserTheme
    lateinit var presenter: RoomO365ConfirmPresenter

    // pass value
    lateinit var bookingRoom: ADAMeetingRoomO365
    /**
     * Defaults to 1, and init overwrites it with the people extra when that extra is present.
     */
    var numberPeople = 1


    override fun onConfirmClicked() {

    }


    override fun onDataEmptyOrNull(resId: Int) {

    }

    override fun onReceivedIntentData(room: ADAMeetingRoomO365, subject: String, detail: String) {
        findViewById<TextView>(R.id.tvRoom).text = room.name + " @" + room.locationName + ", " + room.floor
        findViewById<TextView>(R.id.tvSubject).text = subject
        findViewById<TextView>(R.id.tvDetail).text = detail
        findViewById<TextView>(R.id.tvBookingDate).text = getBookingDate(room)
    }


    /**
     * bookingRoom is lateinit: if init did not set it because the intent lacked data, this access
     * throws UninitializedPropertyAccessException.
     */
    override fun getRoom(): ADAMeetingRoomO365 {
        return this.bookingRoom
    }



    /**
     * The subject sent to the service is whatever onReceivedIntentData wrote into this label.
     */
    override fun getSubject() : String {
        return findViewById<TextView>(R.id.tvSubject).text.toString()
    }

    override fun getDetail() : String {
        return findViewById<TextView>(R.id.tvDetail).text.toString()
    }


    /**
     * Both room times must be in yyyy-MM-dd HH:mm form, because parse throws ParseException for
     * any other text.
     */
    override fun getBookingDate(room: ADAMeetingRoomO365): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val start = Calendar.getInstance()
        start.time = format.parse(room.start)
        val end = Calendar.getInstance()
        end.time = format.parse(room.end)
        // display date for show on UI
        var bookingDate = ""
        if (start != null && end != null) {
            // On the same calendar day the end shows only its time: for example, a start of 09:00
            // and an end of 10:30 give the full start date with 09:00, then " - 10:30". Otherwise
            // both ends get the day, the month name and the year.
            if (start.get(Calendar.DAY_OF_MONTH) == end.get(Calendar.DAY_OF_MONTH) &&
                    start.get(Calendar.MONTH) == end.get(Calendar.MONTH) &&
                    start.get(Calendar.YEAR) == end.get(Calendar.YEAR)) {
                var bookingDateFormat = SimpleDateFormat("dd MMMM yyyy HH:mm")
                bookingDate += bookingDateFormat.format(start.time)
                bookingDate += " - "
                bookingDateFormat = SimpleDateFormat("HH:mm")
                bookingDate += bookingDateFormat.format(end.time)

            } else {
                var bookingDateFormat = SimpleDateFormat("dd MMMM yyyy HH:mm")
                bookingDate += bookingDateFormat.format(start.time)
                bookingDate += " - "
                bookingDateFormat = SimpleDateFormat("dd MMMM yyyy HH:mm")
                bookingDate += bookingDateFormat.format(end.time)
            }
        }

        return bookingDate
    }

    override fun getReserveNumberPeople(): Int {
        return this.numberPeople
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_o365_confirm)

        findViewById<TextView>(R.id.abTitle).text = getString(R.string.label_room_reservation_o365_confirm_booking)
        findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE
        findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            onBackPressed()
        }


        theme = ADAApplication.applicationTheme
        presenter = RoomO365ConfirmPresenter(this,ADA(this),
                DialogHelper(this))
        // init runs after the theme is set and before the confirm listener is attached, so
        // bookingRoom and numberPeople are filled before any click can read them.
        presenter.init()

        var shape = GradientDrawable()
        shape.setStroke(4,Color.parseColor(theme.bgColor))
        shape.setColor(Color.parseColor(theme.bgColor))
        shape.cornerRadius = 50f
        findViewById<TextView>(R.id.btnConfirm).background = shape
        findViewById<TextView>(R.id.btnConfirm).setTextColor(Color.parseColor(theme.tintColor))
        findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            presenter.onConfirmClicked()
        }


    }

    override fun appointmentSuccess() {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.label_room_reservation_complete))
        // Only the dialog's OK button finishes this screen with RESULT_OK, and that result is what
        // lets the detail screen close too.
        builder.setPositiveButton(getString(R.string.inbox_label_ok)) { dialog, which ->
            dialog.dismiss()
            setResult(Activity.RESULT_OK, null)
            finish()
        }
        builder.show()
    }

    override fun appointmentFailed() {

    }
}
