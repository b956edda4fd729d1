/*
 * Collects a subject and a detail text for a meeting room booking, then sends them to the confirm
 * screen together with the room and head count taken from this activity's own intent. The
 * presenter reads the room from the intent extras and the two texts through getSubject and
 * getDetail. It then calls back onClickedNext, which starts RoomO365ConfirmActivity with request
 * code 100. When that screen returns RESULT_OK, this activity passes RESULT_OK on to its own
 * caller and closes, so a finished booking closes both screens.
 */
package gable.sto.adaarchitecture.ui.room_reservation.activiry_reservation_detail

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.room_reservation.activity_reservation_confirm.RoomO365ConfirmActivity
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adacore.db.ADAMeetingRoomO365
import gable.sto.adacore.db.ADAUserTheme

/**
 * Activity of Meeting Room O365
 * We will show some information box and confirm value on this activity
 * and pass value to RoomO365ConfirmActivity
 */
class RoomO365ReservationDetailActivity : AppCompatActivity(),
                                            RoomO365ReservationView {

    private lateinit var presenter : RoomO365ReservationPresenter
    private lateinit var theme : ADAUserTheme

    override fun onSubjectEmpty() {

    }

    override fun onDetailEmpty() {

    }

    override fun onClickedNext(room: ADAMeetingRoomO365, subject: String, detail: String) {
        val intent = Intent(this, RoomO365ConfirmActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("room", room)
        bundle.putString("subject", subject)
        bundle.putString("detail", detail)
        // The head count is copied from this activity's own intent and falls back to 1 when the
        // people extra is absent.
        bundle.putInt("people", this.intent.getIntExtra("people", 1))
        // The keys "room", "subject", "detail" and "people" must match the ones
        // RoomO365ConfirmPresenter.init() reads; without the first three it shows nothing.
        intent.putExtras(bundle)
        // Request code 100 is the value onActivityResult checks, so changing one without the other
        // stops this screen from closing after a booking.
        startActivityForResult(intent, 100)
    }

    override fun getSubject(): String {
        return findViewById<EditText>(R.id.etSubject).text.toString()
    }

    override fun getDetail(): String {
        return findViewById<EditText>(R.id.etDetail).text.toString()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_o365_reservation_detail)


        // The theme must be set here, before theme.bgColor and theme.tintColor are read for the
        // next button below.
        this.theme = ADAApplication.applicationTheme
        presenter = RoomO365ReservationPresenter(this)

        findViewById<TextView>(R.id.abTitle).text = getString(R.string.label_room_reservation_detail)
        findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE
        findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            onBackPressed()
        }

        var shape = GradientDrawable()
        shape.cornerRadius = 10f
        shape.setColor(resources.getColor(R.color.color_edittext_chat_room))
        findViewById<EditText>(R.id.etSubject).background = shape
        findViewById<EditText>(R.id.etDetail).background = shape
        findViewById<EditText>(R.id.etSubject).requestFocus()

        shape = GradientDrawable()
        // Color.parseColor throws IllegalArgumentException if the theme color string is not a
        // parseable color, and onCreate then fails.
        shape.setStroke(4,Color.parseColor(theme.bgColor))
        shape.setColor(Color.parseColor(theme.bgColor))
        shape.cornerRadius = 10f
        findViewById<TextView>(R.id.btnNext).background = shape
        findViewById<TextView>(R.id.btnNext).setTextColor(Color.parseColor(theme.tintColor))
        findViewById<TextView>(R.id.btnNext).setOnClickListener {
            presenter.onClickedNext()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


            // Only RESULT_OK from the confirm screen closes this one; a back press there returns
            // the default cancelled result, and the entered texts stay here.
            if(requestCode == 100){
                if(resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, null)
                    finish()
                }
            }

    }

}
