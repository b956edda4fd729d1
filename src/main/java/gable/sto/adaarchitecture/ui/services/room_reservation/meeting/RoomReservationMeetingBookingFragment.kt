/*
 * Shows one meeting-room time slot and lets the user book it or update an existing reservation,
 * with a title, a detail text and invited contacts. onCreateView reads the room, reservation and
 * start/end dates from the arguments, loads the user theme on a background thread, and then styles
 * the views and builds the attendee grid on the UI thread. The booking button may first ask
 * whether to create a calendar entry. That path checks mail credentials through the presenter's
 * verifyEWS, and onVerifyEWS then calls booking(). booking() sends either a create or an update to
 * the presenter, and its result comes back through onBookingMeetingRoom or onUpdateMeetingRoom,
 * which show the outcome dialogs.
 */
package gable.sto.adaarchitecture.ui.services.room_reservation.meeting

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.services.room_reservation.meeting.adapter.GridUserCircleAdapter
import gable.sto.adaarchitecture.utils.DateTimeUtil
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adaarchitecture.utils.SharedPreferencesUtil
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAMeetingRoom
import gable.sto.adacore.db.ADAReserve
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

/**
 * Implements RoomReservationMeetingBookingListener so the presenter can report booking, update and
 * verification results, and exceptions, back to this fragment.
 */
class RoomReservationMeetingBookingFragment : Fragment(), RoomReservationMeetingBookingListener {

    private var tvRoom: TextView? = null
    private var tvStartDate: TextView? = null
    private var tvStartTime: TextView? = null
    private var line: View? = null
    private var tvCircle: TextView? = null
    private var tvBetween: TextView? = null
    private var layoutMoreDetail: LinearLayout? = null
    private var tvMoreDetail: TextView? = null
    private var tvEndDate: TextView? = null
    private var tvEndTime: TextView? = null

    private var tiTitle: TextInputLayout? = null
    private var tiDetail: TextInputLayout? = null
    private var tvTitle: TextInputEditText? = null
    private var tvDetail: TextInputEditText? = null
    private var tvMaxLength: TextView? = null
    private var labelInvite: TextView? = null
    private var gridView: GridView? = null
    private var btnBooking: Button? = null

    /**
     * Holds the remembered mail flag, user and password under the keys remember_mail,
     * remember_mailUser and remember_mailPassword, and it is read again in booking().
     */
    internal var spf: SharedPreferencesUtil? = null

    /**
     * A null reserve makes booking() create a new reservation, and a non-null one makes it update
     * that reservation.
     */
    private var reserve: ADAReserve? = null
    private var meetingRoom: ADAMeetingRoom? = null
    /**
     * Both dates come from the arguments. The header, the duration label and the begin/end times
     * sent by booking() are all formatted from them.
     */
    private var starDate: Date? = null
    private var endDate: Date? = null

    /**
     * The formatters are built in onCreateView after the argument read, so they are still null
     * while the arguments are being processed.
     */
    private var dateOnly: SimpleDateFormat? = null
    private var fullTime: SimpleDateFormat? = null
    private var timeOnly: SimpleDateFormat? = null
    private var fullFormat: SimpleDateFormat? = null

    internal var presenterMeetingBooking: RoomReservationMeetingBookingPresenter? = null
    private var ada: ADA? = null
    private var theme: ADAUserTheme? = null

    private var dialogHelper: DialogHelper? = null
    /**
     * Holds the last contact list returned to onActivityResult. booking() falls back to it only
     * when the grid adapter gives no list.
     */
    private var listContactUser: MutableList<ADAContactUser>? = null
    private var gridAdapter: GridUserCircleAdapter? = null

    /**
     * Gets entries only in onActivityResult, so the calendar confirmation on the booking button
     * appears only after contacts have been picked and returned there.
     */
    private var attendeesName: MutableList<String>? = null

    /**
     * These carry the credentials between validateEmail, the verifyEWS call and onVerifyEWS.
     * rememberPass is also preferred over the stored password in booking().
     */
    private var rememberMail: Boolean? = false
    private var rememberUser: String? = null
    private var rememberPass: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view =
            inflater.inflate(R.layout.fragment_room_reservation_meeting_booking, container, false)

        // Both helpers need a context, so they are created here rather than at field
        // initialisation, when the fragment may not be attached yet.
        dialogHelper = DialogHelper(context!!)
        attendeesName = mutableListOf()
        spf = SharedPreferencesUtil(context!!)

        tvRoom = view.findViewById(R.id.tvRoom)
        tvStartDate = view.findViewById(R.id.tvStartDate)
        tvStartTime = view.findViewById(R.id.tvStartTime)
        line = view.findViewById(R.id.line)
        tvCircle = view.findViewById(R.id.circle)
        tvBetween = view.findViewById(R.id.tvBetween)
        layoutMoreDetail = view.findViewById(R.id.layoutMoreDetail)
        tvMoreDetail = view.findViewById(R.id.tvMoreDetail)
        tvEndDate = view.findViewById(R.id.tvEndDate)
        tvEndTime = view.findViewById(R.id.tvEndTime)

        tiTitle = view.findViewById(R.id.tiTitle)
        tiDetail = view.findViewById(R.id.tiDetail)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvDetail = view.findViewById(R.id.tvDetail)
        tvMaxLength = view.findViewById(R.id.tvMaxLength)
        labelInvite = view.findViewById(R.id.labelInvite)
        gridView = view.findViewById(R.id.gridViewMeeting)
        btnBooking = view.findViewById(R.id.btnBooking)


        // get data
        arguments?.let {
            // Iterates over every reserve of the room, so the last element of meetingRoom.reserves
            // ends up in reserve. An empty or null list leaves reserve null.
            if (it.containsKey("meetingRoom")) {
                meetingRoom = it.getSerializable("meetingRoom") as ADAMeetingRoom

                meetingRoom?.reserves?.let { list ->
                    for (data in list) {
                        reserve = data
                    }
                }
            }


            // Checked after meetingRoom, so an explicit reserve argument overrides the one taken
            // from the room, and its meetingRoom replaces the room argument.
            if (it.containsKey("reserve")) {
                reserve = it.getSerializable("reserve") as ADAReserve
                meetingRoom = reserve?.meetingRoom
            }

            if (it.containsKey("starDate")) {
                starDate = it.getSerializable("starDate") as Date
            }

            if (it.containsKey("endDate")) {
                endDate = it.getSerializable("endDate") as Date
            }
        }

        // The ADA instance and theme are loaded off the main thread. Everything that needs the
        // theme is posted back to the UI thread, so these views stay unstyled, and the presenter
        // and grid adapter stay null, until that post runs.
        AsyncTask.execute {
            if (ada == null) ada = ADA(activity)

            if (theme == null) theme = ada?.theme

            // View changes must run on the main thread, because the ADA and theme lookup above ran
            // on the background executor.
            activity?.runOnUiThread {
                view.findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE
                view.findViewById<ImageView>(R.id.abIconLeft)
                    .setColorFilter(Color.parseColor(theme?.bgColor))
                view.findViewById<ImageView>(R.id.abIconRight)
                    .setColorFilter(Color.parseColor(theme?.bgColor))
                view.findViewById<TextView>(R.id.abTitle)
                    .setTextColor(Color.parseColor(theme?.bgColor))



                // init actionBar
                view.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
                    activity?.onBackPressed()
                }

                view.findViewById<TextView>(R.id.abTitle).text =
                    context!!.getString(R.string.label_room_reservation_detail)



                // The presenter is created only inside this posted block. Until it runs, the
                // presenterMeetingBooking?. calls in the click handlers do nothing.
                if (context != null)
                    presenterMeetingBooking = RoomReservationMeetingBookingPresenter(context!!, this)

                // init color
                // init tv_circle color
                val shape = GradientDrawable()
                // Draws the circle badge as a white fill with an 8 px theme-coloured stroke. A 250
                // px corner radius rounds any view up to 500 px across into a full circle or pill.
                shape.setStroke(8, Color.parseColor(theme?.bgColor))
                shape.cornerRadius = 250f
                shape.setColor(Color.WHITE)
                tvCircle?.background = shape
                tvCircle?.setTextColor(Color.parseColor(theme?.bgColor))
                line?.setBackgroundColor(Color.parseColor(theme?.bgColor))

                tvMoreDetail?.setTextColor(Color.parseColor(theme?.bgColor))

                // Only the default state-list background is swapped for a flat theme-coloured
                // shape, so any other background set on the button is kept.
                if (btnBooking?.background is StateListDrawable) {
                    val shape = GradientDrawable()
                    shape.setColor(Color.parseColor(theme?.bgColor))
                    btnBooking?.background = shape
                }

                // grid
                val users = mutableListOf<Any>()
                // The grid list always starts with this plain String entry. booking() keeps only
                // ADAContactUser items, so this entry is never sent as an attendee.
                users.add("header")

                // With an existing reserve, its room's attendees are preloaded into the grid and
                // the button reads as an update instead of a new booking.
                reserve?.let {
                    reserve?.meetingRoom?.attendees?.let {
                        for (rs in reserve?.meetingRoom?.attendees ?: mutableListOf()) {
                            users.add(rs)
                        }
                    }


                    btnBooking?.text = context!!.getString(R.string.label_room_reservation_update)
                }


                // The adapter keeps this same users list, which later code reads back through
                // getListData() and extends in onActivityResult.
                gridAdapter = GridUserCircleAdapter(activity!!, users, theme!!)
                gridView?.adapter = gridAdapter


            }
        }

        // set time
        fullFormat =
            if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI)
                // With the Thai app language, the formatters use the th_TH locale. Otherwise they
                // use the device default, so month names in the header follow the app's language
                // setting.
                SimpleDateFormat(
                    "yyyy-MM-dd HH:mm",
                    Locale("th", "TH")
                ) else SimpleDateFormat(
                "yyyy-MM-dd HH:mm"
            )

        // Gives day and short month, for example "05 Mar" in an English locale.
        dateOnly =
            if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI)
                SimpleDateFormat(
                    "dd MMM",
                    Locale("th", "TH")
                ) else SimpleDateFormat(
                "dd MMM"
            )

        // Uses a 24-hour clock, so 2:30 pm shows as "14:30".
        timeOnly = SimpleDateFormat("HH:mm")

        fullTime = SimpleDateFormat("yyyy-MM-dd HH:mm")

        // Prefills the inputs only when editing an existing reservation.
        if (reserve != null) {
            tvTitle?.setText(reserve?.usedTitle)
            tvDetail?.setText(reserve?.usedDetail)
        }

        // The header and the more-detail link are set up only when the room and both dates are
        // known. Otherwise those views keep their layout defaults.
        if (meetingRoom != null && starDate != null && endDate != null) {
            tvRoom?.let {
                it.text = String.format(
                    "%s @ %s, %s",
                    meetingRoom?.name,
                    meetingRoom?.building?.buildingName,
                    meetingRoom?.floorName
                )
            }
            tvStartDate?.text = dateOnly?.format(starDate)
            tvStartTime?.text = timeOnly?.format(starDate)
            tvEndDate?.text = dateOnly?.format(endDate)
            tvEndTime?.text = timeOnly?.format(endDate)

            // Formats as hours and zero-padded minutes. For example, 09:00 to 10:05 gives hours 1
            // and minutes 5, which shows as "1:05" followed by the hour label.
            val difference = DateTimeUtil.printDifference(starDate, endDate)
            tvBetween?.let {
                it.text = String.format(
                    "%d:%02d %s",
                    difference.hours,
                    difference.minutes,
                    context!!.getString(R.string.label_room_reservation_hour)
                )
            }

            // init event clicker
            layoutMoreDetail?.setOnClickListener {
                // Opens the detail screen with only the room, added through MainActivity, so this
                // fragment has to be hosted by that activity.
                val fragment = RoomReservationMeetingBookingDetailFragment.newInstance()
                val bundle = Bundle()
                bundle.putSerializable("meetingRoom", meetingRoom)
                fragment.arguments = bundle
                (context!! as MainActivity).addFragment(fragment)
            }
        }

        // Set the maxLength of the text input, displays this in maxLength textview
        val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
        // The counter starts from the prefilled detail length, so an update with 37 characters
        // shows "37/100". The length filter then blocks input past 100 characters.
        tvMaxLength?.text = String.format("%d/%d", tvDetail?.length(), 100)
        tvDetail?.filters = filters
        // Only afterTextChanged is used. It refreshes the counter after each edit, including
        // pastes that the length filter has cut.
        tvDetail?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tvMaxLength?.text = String.format("%d/%d", tvDetail?.length(), 100)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}


        })

        // btn booking
        btnBooking?.setOnClickListener {
            // Without picked invitees it books straight away. With invitees it first asks whether
            // to also create a calendar entry.
            if (attendeesName != null && attendeesName?.size != 0) {
                dialogHelper?.confirmDialog(
                    context!!.getString(R.string.label_room_reservation_create_calendar),
                    context!!.getString(R.string.label_room_reservation_create_calendar_detail),
                    object : DialogHelper.ConfirmListener {
                        override fun onPositive() {
                            // A stored remember_mail of true skips the credential dialog and
                            // verifies the saved user and password directly.
                            val isHaveUserName =
                                spf?.getBoolean("remember_mail", false)!!

                            if (isHaveUserName) {
                                val user =
                                    spf?.getString(
                                        "remember_mailUser",
                                        ""
                                    )!!
                                val pass =
                                    spf?.getString(
                                        "remember_mailPassword",
                                        ""
                                    )!!
                                rememberMail = true
                                rememberUser = user
                                rememberPass = pass
                                // Fills the remember fields first, so onVerifyEWS can store them
                                // again and booking() uses this password.
                                presenterMeetingBooking?.verifyEWS(user, pass)
                            } else {
                                // Opens the credential dialog without the error label, since no
                                // verification has failed yet.
                                validateEmail(false)
                            }

                        }

                        override fun onNegative() {
                            // Declining the calendar entry still books, just without the
                            // credential check.
                            booking()
                        }

                    },
                    context!!.getString(R.string.label_room_reservation_dialog_create),
                    context!!.getString(R.string.label_room_reservation_dialog_no)
                )
            } else {
                booking()

            }

        }

        // init font
        FontHelper.setFontBold(
            context!!,
            view.findViewById(R.id.abTitle),
            tvRoom,
            tvStartTime,
            tvEndTime,
            tvMoreDetail,
            labelInvite,
            btnBooking
        )
        FontHelper.setFontRegular(
            context!!,
            tvStartDate,
            tvEndDate,
            tvBetween,
            tiTitle,
            tiDetail,
            tvTitle,
            tvDetail,
            tvMaxLength
        )

        return view
    }


    /**
     * Handles the presenter's create result. Only a "result" key that is true counts as success,
     * while a missing key, false or an exception all show the same failure dialog.
     */
    override fun onBookingMeetingRoom(json: JSONObject) {
        try {
            json?.let {
                if (it.has("result")) {
                    // getBoolean throws if the value is not a boolean, which lands in the catch
                    // block and shows the failure dialog.
                    if (it.getBoolean("result")) {
                        (context!! as Activity).runOnUiThread {

                            dialogHelper?.warningDialog(
                                context!!.getString(R.string.label_room_reservation_reservation),
                                context!!.getString(R.string.label_room_reservation_complete),
                                object : DialogHelper.WarningListener {
                                    override fun onPositive() {
                                        // Sets a shared flag for other screens and reports
                                        // RESULT_OK to the hosting activity before leaving this
                                        // screen.
                                        ADAApplication.goToCalendarList = true
                                        activity?.setResult(Activity.RESULT_OK)
                                        activity?.onBackPressed()
                                    }

                                },
                                context!!.getString(R.string.label_room_reservation_dialog_ok)
                            )
                        }
                    } else {
                        (context!! as Activity).runOnUiThread {
                            dialogHelper?.warningDialog(
                                context!!.getString(R.string.label_room_reservation_reservation),
                                context!!.getString(R.string.label_room_reservation_fail),
                                object : DialogHelper.WarningListener {
                                    override fun onPositive() {

                                    }

                                },
                                context!!.getString(R.string.label_room_reservation_dialog_ok)
                            )
                        }
                    }
                } else {
                    (context!! as Activity).runOnUiThread {
                        dialogHelper?.warningDialog(
                            context!!.getString(R.string.label_room_reservation_reservation),
                            context!!.getString(R.string.label_room_reservation_fail),
                            object : DialogHelper.WarningListener {
                                override fun onPositive() {

                                }

                            },
                            context!!.getString(R.string.label_room_reservation_dialog_ok)
                        )
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            (context!! as Activity).runOnUiThread {
                dialogHelper?.warningDialog(
                    context!!.getString(R.string.label_room_reservation_reservation),
                    context!!.getString(R.string.label_room_reservation_fail),
                    object : DialogHelper.WarningListener {
                        override fun onPositive() {

                        }

                    },
                    context!!.getString(R.string.label_room_reservation_dialog_ok)
                )
            }
        } finally {
            // Runs on every path, including exceptions, so dismissDialog is always called once the
            // result has been handled.
            dialogHelper?.dismissDialog()
        }
    }

    /**
     * Handles the presenter's update result, with the same success and failure rules as
     * onBookingMeetingRoom but a different success path.
     */
    override fun onUpdateMeetingRoom(json: JSONObject) {
        try {
            json?.let {
                if (it.has("result")) {
                    if (it.getBoolean("result")) {
                        (context!! as Activity).runOnUiThread {

                            dialogHelper?.warningDialog(
                                context!!.getString(R.string.label_room_reservation_reservation),
                                context!!.getString(R.string.label_room_reservation_update_success),
                                object : DialogHelper.WarningListener {
                                    override fun onPositive() {
                                        ADAApplication.goToCalendarList = true
                                        // On a successful update, the result goes directly to the
                                        // target fragment with request code 603 and a "result"
                                        // extra of "complete". That requires a target fragment to
                                        // have been set on this fragment.
                                        targetFragment!!.onActivityResult(
                                            603,
                                            Activity.RESULT_OK,
                                            Intent().putExtra("result", "complete")
                                        )
                                        activity?.onBackPressed()
                                    }

                                },
                                context!!.getString(R.string.label_room_reservation_dialog_ok)
                            )
                        }
                    } else {
                        (context!! as Activity).runOnUiThread {
                            dialogHelper?.warningDialog(
                                context!!.getString(R.string.label_room_reservation_reservation),
                                context!!.getString(R.string.label_room_reservation_fail),
                                object : DialogHelper.WarningListener {
                                    override fun onPositive() {

                                    }

                                },
                                context!!.getString(R.string.label_room_reservation_dialog_ok)
                            )
                        }
                    }
                } else {
                    (context!! as Activity).runOnUiThread {
                        dialogHelper?.warningDialog(
                            context!!.getString(R.string.label_room_reservation_reservation),
                            context!!.getString(R.string.label_room_reservation_fail),
                            object : DialogHelper.WarningListener {
                                override fun onPositive() {

                                }

                            },
                            context!!.getString(R.string.label_room_reservation_dialog_ok)
                        )
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            (context!! as Activity).runOnUiThread {
                dialogHelper?.warningDialog(
                    context!!.getString(R.string.label_room_reservation_reservation),
                    context!!.getString(R.string.label_room_reservation_fail),
                    object : DialogHelper.WarningListener {
                        override fun onPositive() {

                        }

                    },
                    context!!.getString(R.string.label_room_reservation_dialog_ok)
                )
            }
        } finally {
            dialogHelper?.dismissDialog()
        }
    }

    /**
     * Handles the credential check. On success, the credentials are stored and the booking goes
     * ahead. On any failure, the dialog reopens with its error label and the remember flag is
     * cleared.
     */
    override fun onVerifyEWS(json: JSONObject) {
        try {
            json?.let {
                if (it.has("result")) {
                    if (it.getBoolean("result")) {
                        (context!! as Activity).runOnUiThread {
                            // These values are saved before booking() runs, because booking()
                            // reads the user from remember_mailUser in preferences rather than
                            // from rememberUser.
                            spf?.saveValue(
                                "remember_mail",
                                rememberMail
                            )
                            spf?.saveValue(
                                "remember_mailUser",
                                rememberUser
                            )
                            // The password is kept only when the user asked to be remembered.
                            spf?.saveValue(
                                "remember_mailPassword",
                                if (rememberMail == true) rememberPass else null
                            )

                            booking()
                        }
                    } else {
                        (context!! as Activity).runOnUiThread {
                            // Reopening the dialog with error set to true shows labelError, so the
                            // user can enter the credentials again.
                            validateEmail(true)
                            spf?.saveValue("remember_mail", false)
                        }
                    }
                } else {
                    (context!! as Activity).runOnUiThread {
                        validateEmail(true)
                        spf?.saveValue("remember_mail", false)
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            (context!! as Activity).runOnUiThread {
                validateEmail(true)
                spf?.saveValue("remember_mail", false)
            }
        } finally {
            dialogHelper?.dismissDialog()
        }
    }


    override fun onRoomReservationMeetingBookingException(ex: Exception) {
        // Reports presenter failures as a long toast that includes the exception message.
        Toast.makeText(context, "Error: " + ex?.message, Toast.LENGTH_LONG).show()
    }


    /**
     * Merges contacts picked on another screen into the attendee grid.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 602 with RESULT_OK is handled. Any other result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 602) {
            data!!.extras?.let {
                val listAdd = gridAdapter?.getListData() as ArrayList<Any?>?
                listContactUser = it.getSerializable("result") as MutableList<ADAContactUser>

                for (user in listContactUser!!.indices) {
                    val contact = listContactUser!![user]

                    // Duplicates are matched by userID. For example, a grid of [header, A] and a
                    // result of [A, B] adds only B, and also adds B's userID to attendeesName.
                    if (!listAdd?.any { it is ADAContactUser && it.userID == contact.userID }!!) {
                        attendeesName?.add(contact.userID!!)
                        listAdd!!.add(contact)
                    }
                }

                gridAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Shows a non-cancelable credential dialog. The OK button starts verifyEWS, whose answer
     * arrives in onVerifyEWS. Cancel only closes the dialog, so no booking happens on that path.
     */
    fun validateEmail(error: Boolean) {
        val confirm = Dialog(context!!)
        confirm.setContentView(R.layout.custom_room_reservation_meeting_booking_create_mail_verify)
        confirm.setCancelable(false)

        val label1 = confirm.findViewById<TextView>(R.id.label1)
        val label2 = confirm.findViewById<TextView>(R.id.label2)
        val labelError = confirm.findViewById<TextView>(R.id.labelError)
        val etUser = confirm.findViewById<EditText>(R.id.etUser)
        val etPassword = confirm.findViewById<EditText>(R.id.etPassword)
        val chkRemember = confirm.findViewById<CheckBox>(R.id.chkRemember)
        val button1 = confirm.findViewById<Button>(R.id.tvCancel)
        val button2 = confirm.findViewById<Button>(R.id.tvOk)

        // The error label is shown only when the dialog is reopened after a failed verification.
        if (error)
            labelError?.visibility = View.VISIBLE
        else
            labelError?.visibility = View.GONE

        button2?.setOnClickListener {
            // The trimmed inputs are kept in fields so that onVerifyEWS can save them once the
            // check succeeds.
            rememberMail = chkRemember?.isChecked
            rememberUser = etUser?.text.toString().trim()
            rememberPass = etPassword?.text.toString().trim()

            confirm.dismiss()

            // This is checked after the dialog closes. The loading dialog is shown before the
            // verification call and is dismissed in the finally block of onVerifyEWS.
            if (rememberMail != null && rememberUser != null && rememberPass != null) {
                dialogHelper?.loadingDialog()
                presenterMeetingBooking?.verifyEWS(rememberUser!!, rememberPass!!)
            }
        }

        button1?.setOnClickListener {
            confirm.dismiss()
        }

        // init font
        FontHelper.setFontRegular(
            context!!,
            label1,
            label2,
            etUser,
            etPassword,
            chkRemember,
            button1,
            button2,
            labelError
        )

        confirm.show()
    }

    /**
     * Validates the title and detail, then sends either a new reservation or an update of reserve
     * to the presenter. It shows the loading dialog first, which the result callbacks dismiss.
     */
    fun booking() {
        dialogHelper?.loadingDialog()
        // Both inputs are trimmed, so text made only of spaces counts as empty and triggers the
        // data-empty warning.
        val title = tvTitle?.text!!.toString().trim()
        val detail = tvDetail?.text!!.toString().trim()

        // กัน Validate
        if (title != "" && detail != "") {
            // The user always comes from preferences. The password prefers the in-memory
            // rememberPass and falls back to the stored one, and either may be an empty string.
            val user = spf?.getString("remember_mailUser", "")!!
            val pass = rememberPass ?: spf?.getString("remember_mailPassword", "")!!

            if (reserve == null) {
                // Invitees are the ADAContactUser entries in the grid, which drops the header
                // string. The last picked list and then an empty list are used only when the
                // adapter gives nothing.
                val invites: MutableList<ADAContactUser> = gridAdapter?.getListData()?.filterIsInstance<ADAContactUser>()?.toMutableList() ?: listContactUser ?: mutableListOf()

                val adaReserve = ADAReserve()
                adaReserve.usedTitle = title
                adaReserve.usedDetail = detail
                adaReserve.beginTime = fullFormat?.format(starDate)
                adaReserve.endTime = fullFormat?.format(endDate)
                adaReserve.meetingRoom = meetingRoom

                presenterMeetingBooking?.bookingMeetingRoom(
                    adaReserve,
                    user,
                    pass,
                    invites
                )
            } else {
                // Starts from the reservation's existing attendees and then appends grid contacts
                // that are not already present. Matching here uses equals, not userID.
                val attendees: MutableList<Any?> =
                    if (reserve?.meetingRoom?.attendees != null) (reserve?.meetingRoom?.attendees!! as List<Any?>).toMutableList() else mutableListOf()
                val attendeesList = gridAdapter?.getListData() as ArrayList<Any?>?
                if (attendeesList != null) {
                    for (atr in attendeesList) {
                        if ((atr is ADAContactUser) && !attendees.contains(atr))
                            attendees.add(atr)
                    }
                }


                // Edits the reserve object passed in through the arguments in place, with the
                // current inputs and the formatted dates, before it is sent for update.
                reserve?.usedTitle = title
                reserve?.usedDetail = detail
                reserve?.beginTime = fullFormat?.format(starDate)
                reserve?.endTime = fullFormat?.format(endDate)
                reserve?.meetingRoom = meetingRoom

                presenterMeetingBooking?.updateMeetingRoom(
                    reserve!!,
                    user,
                    pass,
                    attendees as List<ADAContactUser>
                )
            }
        } else {
            // Dismisses the loading dialog right away, since no presenter call will come back to
            // dismiss it.
            dialogHelper?.dismissDialog()
            (context!! as Activity).runOnUiThread {

                dialogHelper?.warningDialog(
                    context!!.getString(R.string.label_room_reservation_reservation),
                    context!!.getString(R.string.label_room_reservation_data_empty),
                    object : DialogHelper.WarningListener {
                        override fun onPositive() {

                        }

                    },
                    context!!.getString(R.string.label_room_reservation_dialog_ok)
                )
            }
        }
    }

    companion object {

        /**
         * Returns a fragment with no arguments. Callers must set the meetingRoom or reserve,
         * starDate and endDate arguments before it is shown.
         */
        fun newInstance() =
            RoomReservationMeetingBookingFragment()
    }
}
