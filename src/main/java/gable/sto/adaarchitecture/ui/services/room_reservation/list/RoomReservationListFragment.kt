/*
 * Shows a month calendar of room reservations and a list of the reservations for one day, and runs
 * the steps that cancel a reservation. Each month load goes through the presenter's
 * getRoomReservation, and the result comes back in onRoomReservation. That callback stores
 * reserveList, marks each reservation's start on the calendar and fills the list; onDayClick and
 * sampleClickFirstDay later filter that stored list by day. Cancelling starts at onEdit, which
 * sets reserve and remarkCancel. When there are attendees, mail credentials are first checked
 * through verifyEWS and onVerifyEWS, then cancel calls cancelMeetingRoom, and onCancelMeetingRoom
 * reloads the month.
 */
package gable.sto.adaarchitecture.ui.services.room_reservation.list

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.sundeepk.compactcalendarview.CompactCalendarView
import com.github.sundeepk.compactcalendarview.domain.Event

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.services.room_reservation.list.adapter.RoomReservationListAdapter
import gable.sto.adaarchitecture.utils.DateTimeUtil
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adaarchitecture.utils.SharedPreferencesUtil
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAReserve
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONObject

class RoomReservationListFragment : Fragment(), RoomReservationListListener, CompactCalendarView.CompactCalendarViewListener {

    private var presenterRoomReservationList: RoomReservationListPresenter? = null
    private var recyclerView: RecyclerView? = null
    private var relativeNoReservation: RelativeLayout? = null
    private var tvNoReservation: TextView? = null
    private var tvHeaderDate: TextView? = null
    private var compactCalendarView: CompactCalendarView? = null
    private var headerDate: SimpleDateFormat? = null
    private var currentDate: Date? = null
    private var mAdapter: RecyclerView.Adapter<*>? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    private var dialogHelper: DialogHelper? = null
    /**
     * The reservation being cancelled, set together with remarkCancel by onEdit and read later by
     * confirmToDeleteCalendar and cancel.
     */
    private var reserve: ADAReserve? = null
    /**
     * Holds the reservations from the latest onRoomReservation call, and both day filters read
     * from it.
     */
    private var reserveList: List<ADAReserve>? = null
    private var dateTimeUtil: DateTimeUtil? = null
    private var spf: SharedPreferencesUtil? = null
    private var ada: ADA? = null
    private var theme: ADAUserTheme? = null

    private var remarkCancel: String = ""
    /**
     * The remember flag, user and password are carried from the credential dialog or from
     * preferences, through verifyEWS, to onVerifyEWS and cancel.
     */
    private var rememberMail: Boolean? = false
    private var rememberUser: String? = null
    private var rememberPass: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_room_reservation_list, container, false)

        dialogHelper = DialogHelper(context!!)
        dateTimeUtil = DateTimeUtil()
        spf = SharedPreferencesUtil(context!!)

        tvHeaderDate = view.findViewById(R.id.tvHeaderDate)
        compactCalendarView = view.findViewById(R.id.compactcalendar_view)
        recyclerView = view.findViewById(R.id.recycler_view_search)
        relativeNoReservation = view.findViewById(R.id.relativeNoReservation)
        tvNoReservation = view.findViewById(R.id.tvNoReservation)
        dialogHelper?.dismissDialog()

        // Loads ADA and the theme off the main thread, then applies the theme colours to the
        // calendar on the UI thread.
        AsyncTask.execute {
            if (ada == null) {
                ada = ADA(activity)
            }
            if (theme == null) {
                theme = ada?.getTheme()
            }

            activity?.runOnUiThread {
                compactCalendarView?.setCurrentDayBackgroundColor(context!!.getColor(R.color.red))
                compactCalendarView?.setCurrentDayTextColor(Color.parseColor(theme?.tintColor))
                compactCalendarView?.setCurrentSelectedDayBackgroundColor(Color.parseColor(theme?.bgColor))
            }
        }

        if (context != null) {
            presenterRoomReservationList = RoomReservationListPresenter(context!!, this)
        }

        currentDate = Date()

        // The header shows the month name and year in Thai or English, to match the application
        // language.
        headerDate = if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI) {
            SimpleDateFormat("MMMM yyyy", Locale("th", "TH"))
        } else {
            SimpleDateFormat("MMMM yyyy", Locale("en", "EN"))
        }

        headerDate?.timeZone = TimeZone.getTimeZone("GMT+07:00")
        tvHeaderDate?.text = headerDate?.format(currentDate)
        compactCalendarView?.setFirstDayOfWeek(Calendar.MONDAY)
        compactCalendarView?.setBackgroundColor(Color.WHITE)
        compactCalendarView?.setLocale(
            TimeZone.getTimeZone("GMT+07:00"),
            if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI) Locale("th") else Locale("en")
        )
        compactCalendarView?.setListener(this)

        // The start is day 1 of the current month, and the end is the current date moved forward
        // by the month's day count. For day 15 of a 30-day month, the range runs from day 1 to day
        // 15 of the next month.
        val startDate = Calendar.getInstance()
        startDate.time = currentDate
        startDate.set(Calendar.DAY_OF_MONTH, 1)
        val endDate = Calendar.getInstance()
        endDate.time = currentDate
        endDate.add(Calendar.DAY_OF_MONTH, endDate.getActualMaximum(Calendar.DAY_OF_MONTH))

        dialogHelper?.loadingDialog()
        presenterRoomReservationList?.getRoomReservation(startDate.time, endDate.time, true)
        FontHelper.setFontRegular(context!!, tvHeaderDate, tvNoReservation)
        return view
    }

    /**
     * Requests the month around currentDate and then posts a day filter. The filter runs on
     * whatever reserveList holds when the posted block runs. With true it shows currentDate's day,
     * and otherwise the first day of the calendar's month.
     */
    private fun getReservation(isFirstOfThisMonth: Boolean) {
        dialogHelper?.loadingDialog()
        val startDate = Calendar.getInstance()
        startDate.time = currentDate
        startDate.set(Calendar.DAY_OF_MONTH, 1)
        val endDate = Calendar.getInstance()
        endDate.time = currentDate
        endDate.add(Calendar.DAY_OF_MONTH, endDate.getActualMaximum(Calendar.DAY_OF_MONTH))
        presenterRoomReservationList?.getRoomReservation(startDate.time, endDate.time, true)

        (context!! as Activity).runOnUiThread {
            if (isFirstOfThisMonth) {
                onDayClick(currentDate)
            } else {
                sampleClickFirstDay()
            }
        }
    }

    /**
     * Lists only the stored reservations that begin on the first day of the month the calendar
     * shows. It does nothing when reserveList is null.
     */
    fun sampleClickFirstDay() {
        (context!! as Activity).runOnUiThread {
            dialogHelper?.dismissDialog()

            compactCalendarView?.let {
                val firstDay = it.firstDayOfCurrentMonth
                val listItemReservation = ArrayList<ADAReserve>()
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
                val dateFormatDayOnly = SimpleDateFormat("yyyy-MM-dd")
                reserveList?.let {rs->
                    for (r in rs) {
                        val rDate = dateFormat.parse(r.beginTime)
                        // Reservations are matched by comparing the two dates formatted as
                        // year-month-day strings, so any time on the same calendar day counts as a
                        // match.
                        if (dateFormatDayOnly.format(firstDay).equals(dateFormatDayOnly.format(rDate), true)) {
                            listItemReservation.add(r)
                        }
                    }
                    // An empty match hides the list and shows the no-reservation panel instead.
                    if (listItemReservation.size == 0) {
                        recyclerView?.visibility = View.GONE
                        relativeNoReservation?.visibility = View.VISIBLE
                    } else {
                        recyclerView?.visibility = View.VISIBLE
                        relativeNoReservation?.visibility = View.GONE
                    }
                    recyclerView?.setHasFixedSize(true)
                    mLayoutManager = LinearLayoutManager(context!!)
                    recyclerView?.setLayoutManager(mLayoutManager)
                    mAdapter = RoomReservationListAdapter(
                        context!!,
                        listItemReservation,
                        true,
                        theme!!,
                        this
                    )
                    recyclerView?.setAdapter(mAdapter)
                }
            }
        }
    }

    /**
     * Filters reserveList to the reservations that begin on the clicked day. When reserveList is
     * null or empty, the views are left as they were.
     */
    override fun onDayClick(dateClicked: Date?) {
        dialogHelper?.dismissDialog()

        val listItemReservation = ArrayList<ADAReserve>()
        if (reserveList != null && (reserveList?.size)!! > 0) {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val dateFormatDayOnly = SimpleDateFormat("yyyy-MM-dd")
            for (r in reserveList!!) {
                val rDate = dateFormat.parse(r.beginTime)
                if (dateFormatDayOnly.format(dateClicked).equals(dateFormatDayOnly.format(rDate), true)) {
                    listItemReservation.add(r)
                }
            }
            if (listItemReservation.size == 0) {
                recyclerView?.visibility = View.GONE
                relativeNoReservation?.visibility = View.VISIBLE
            } else {
                recyclerView?.visibility = View.VISIBLE
                relativeNoReservation?.visibility = View.GONE
            }
            (context!! as Activity).runOnUiThread {
                recyclerView?.setHasFixedSize(true)
                mLayoutManager = LinearLayoutManager(context!!)
                recyclerView?.setLayoutManager(mLayoutManager)
                mAdapter = RoomReservationListAdapter(
                    context!!,
                    listItemReservation,
                    true,
                    theme!!,
                    this
                )
                recyclerView?.setAdapter(mAdapter)
            }
        }
    }

    /**
     * After a swipe, currentDate becomes the first day of the new month, so the range runs from
     * that day to the same day of the following month. The header updates right away, while the
     * events and list wait for onRoomReservation.
     */
    override fun onMonthScroll(firstDayOfNewMonth: Date?) {
        dialogHelper?.dismissDialog()

        currentDate = firstDayOfNewMonth
        tvHeaderDate?.text = headerDate?.format(firstDayOfNewMonth)
        val startDate = Calendar.getInstance()
        startDate.time = currentDate
        startDate.set(Calendar.DAY_OF_MONTH, 1)
        val endDate = Calendar.getInstance()
        endDate.time = currentDate
        endDate.add(Calendar.DAY_OF_MONTH, endDate.getActualMaximum(Calendar.DAY_OF_MONTH))
        presenterRoomReservationList?.getRoomReservation(startDate.time, endDate.time, true)
    }


    /**
     * The adapter and the event colours need the theme. If it is not loaded yet, this method loads
     * it in the background and calls itself again on the UI thread, but only when the theme was
     * found. Otherwise it returns without touching the views.
     */
    override fun onRoomReservation(reservedRoom: MutableList<ADAReserve>) {
        if (theme == null) {
            AsyncTask.execute {
                if (ada == null) {
                    ada = ADA(activity)
                }
                if (theme == null) {
                    theme = ada?.getTheme()
                }
                activity?.runOnUiThread {
                    if (theme != null) onRoomReservation(reservedRoom)
                }
            }
            return
        }
        dialogHelper?.dismissDialog()
        // Old markers are removed first so that a reload replaces the events instead of adding to
        // them.
        compactCalendarView?.removeAllEvents()

        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val listEvent = ArrayList<Event>()
        reserveList = reservedRoom
        if (reservedRoom != null && reservedRoom.isNotEmpty()) {
            for (r in reservedRoom) {
                // A beginTime that does not parse as year-month-day hour:minute gets no calendar
                // marker, but it still appears in the list below.
                try {
                    val rDate = dateFormat.parse(r.beginTime)
                    listEvent.add(
                        Event(
                            Color.parseColor(theme?.bgColor),
                            rDate.time
                        )
                    )
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        compactCalendarView?.addEvents(listEvent)
        (context!! as Activity).runOnUiThread {
            recyclerView?.setHasFixedSize(true)
            mLayoutManager = LinearLayoutManager(context!!)
            recyclerView?.setLayoutManager(mLayoutManager)
            // The list shows every reservation of the loaded range, not only those of one day,
            // until a day filter replaces the adapter.
            mAdapter = RoomReservationListAdapter(
                context!!,
                reservedRoom!!,
                true,
                theme!!,
                this
            )
            recyclerView?.setAdapter(mAdapter)
        }
    }

    override fun onRoomReservationListException(ex: Exception) {
        Toast.makeText(context, "Error: ${ex?.message}", Toast.LENGTH_LONG).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a result of RESULT_OK for request 603, the current month range is loaded again.
        if (requestCode == 603) {
            if (resultCode == Activity.RESULT_OK) {
                dialogHelper?.dismissDialog()
                val startDate = Calendar.getInstance()
                startDate.time = currentDate
                startDate.set(Calendar.DAY_OF_MONTH, 1)
                val endDate = Calendar.getInstance()
                endDate.time = currentDate
                endDate.add(Calendar.DAY_OF_MONTH, endDate.getActualMaximum(Calendar.DAY_OF_MONTH))
                presenterRoomReservationList?.getRoomReservation(startDate.time, endDate.time, true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume reloads the month and shows the reservations for currentDate's day.
        getReservation(true)
    }

    /**
     * Only a true "result" in the reply triggers a reload of the month. The loading dialog is
     * dismissed in finally in every case.
     */
    override fun onCancelMeetingRoom(data: JSONObject) {
        (context!! as Activity).runOnUiThread {
            try {
                if (data != null) {
                    try {
                        if (data.has("result") && data.getBoolean("result")) {
                            dialogHelper?.dismissDialog()
                            val startDate = Calendar.getInstance()
                            startDate.time = currentDate
                            startDate.set(Calendar.DAY_OF_MONTH, 1)
                            val endDate = Calendar.getInstance()
                            endDate.time = currentDate
                            endDate.add(Calendar.DAY_OF_MONTH, endDate.getActualMaximum(Calendar.DAY_OF_MONTH))
                            presenterRoomReservationList?.getRoomReservation(startDate.time, endDate.time, true)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } finally {
                dialogHelper?.dismissDialog()
            }
        }
    }

    /**
     * On a true "result", this saves the remember flag and the user, and saves the password only
     * when remembering is on, then goes on to cancel. A false result or a JSON error reopens the
     * credential dialog and turns remembering off.
     */
    override fun onVerifyEWS(data: JSONObject) {
        try {
            if (data != null) {
                try {
                    if (data.has("result") && data.getBoolean("result")) {
                        (context!! as Activity).runOnUiThread {
                            spf?.saveValue("remember_mail", rememberMail)
                            spf?.saveValue("remember_mailUser", rememberUser)
                            // The password is kept only when the user asked to be remembered.
                            spf?.saveValue("remember_mailPassword", if (rememberMail == true) rememberPass else null)
                            cancel()
                        }
                    } else {
                        (context!! as Activity).runOnUiThread {
                            validateEmail()
                            spf?.saveValue("remember_mail", false)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    (context!! as Activity).runOnUiThread {
                        validateEmail()
                        spf?.saveValue("remember_mail", false)
                    }
                }
            }
        } finally {
            dialogHelper?.dismissDialog()
        }
    }

    /**
     * Stores the cancel remark and the reservation, then starts the confirmation flow.
     */
    fun onEdit(text: String, reser: ADAReserve) {
        remarkCancel = text
        reserve = reser
        confirmToDeleteCalendar()
    }

    /**
     * Without attendees, cancel runs at once. With attendees, the user chooses between sending
     * mail, which needs checked credentials, and not sending.
     */
    fun confirmToDeleteCalendar() {
        if (reserve?.meetingRoom?.attendees != null && (reserve?.meetingRoom?.attendees!!).size != 0) {
            dialogHelper?.let {
                it.confirmDialog(
                    context!!.getString(R.string.label_room_reservation_send_email_calendar),
                    context!!.getString(R.string.label_room_reservation_cancel_calendar_detail),
                    object : DialogHelper.ConfirmListener {
                        override fun onPositive() {
                            val isRemember: Boolean = spf?.getBoolean("remember_mail", false)!!
                            // When remembering was saved earlier, the stored user and password are
                            // checked without showing the dialog.
                            if (isRemember) {
                                rememberMail = isRemember
                                rememberUser = spf?.getString("remember_mailUser", "")
                                rememberPass = spf?.getString("remember_mailPassword", "")
                                presenterRoomReservationList?.verifyEWS(rememberUser!!, rememberPass!!)
                            } else {
                                validateEmail()
                            }
                        }

                        override fun onNegative() {
                            // Declining the mail goes straight to cancel, without checking
                            // credentials.
                            cancel()
                        }

                    },
                    context!!.getString(R.string.label_room_reservation_dialog_send),
                    context!!.getString(R.string.label_room_reservation_dialog_no_send)
                )
            }
        } else {
            cancel()
        }
    }

    /**
     * Builds a dialog that cannot be dismissed by tapping outside it. It asks for a mail user and
     * password, plus a remember choice, and only OK and Cancel close it.
     */
    fun validateEmail() {
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.custom_room_reservation_meeting_booking_create_mail_verify)
        dialog.setCancelable(false)
        val label1 = dialog.findViewById<View>(R.id.label1) as TextView?
        val label2 = dialog.findViewById<View>(R.id.label2) as TextView?
        val labelError = dialog.findViewById<View>(R.id.labelError) as TextView?
        val etUser = dialog.findViewById<View>(R.id.etUser) as EditText?
        val etPassword = dialog.findViewById<View>(R.id.etPassword) as EditText?
        val chkRemember = dialog.findViewById<View>(R.id.chkRemember) as CheckBox?
        val bCancel = dialog.findViewById<View>(R.id.tvCancel) as Button?
        val bOk = dialog.findViewById<View>(R.id.tvOk) as Button?

        bOk?.setOnClickListener {
            rememberMail = chkRemember?.isChecked
            rememberUser = etUser?.text.toString().trim()
            rememberPass = etPassword?.text.toString().trim()
            dialog.dismiss()
            // The user and password are never null here, because toString on a null text still
            // returns a string. So this check stops only when the checkbox was not found.
            if (rememberMail != null && rememberUser != null && rememberPass != null) {
                dialogHelper?.loadingDialog()
                presenterRoomReservationList?.verifyEWS(rememberUser!!, rememberPass!!)
            }
        }

        bCancel?.setOnClickListener { dialog.dismiss() }

        FontHelper.setFontRegular(context!!, label1, label2, etUser, etPassword, chkRemember, bCancel, bOk, labelError)
        dialog.show()
    }

    /**
     * Sends the cancellation with the saved user name, and with the password from memory or,
     * failing that, from preferences. The attendee list becomes empty when the meeting room has
     * none.
     */
    fun cancel() {
        dialogHelper?.loadingDialog()
        val user: String? = spf?.getString("remember_mailUser", "")!!
        // rememberPass takes priority, so a password just typed in is used even when it was not
        // saved.
        val pass: String? = rememberPass ?: spf?.getString("remember_mailPassword", "")!!
        val recipientstmp: MutableList<ADAContactUser>? = if (reserve?.meetingRoom?.attendees != null) {
            reserve?.meetingRoom?.attendees!!
        } else {
            ArrayList<ADAContactUser>()
        }
        if (remarkCancel != null && reserve != null && user != null && pass != null && recipientstmp != null) {
            dialogHelper?.loadingDialog()
            presenterRoomReservationList?.cancelMeetingRoom(remarkCancel, reserve!!, user, pass, recipientstmp)
        }
    }

    companion object {
        /**
         * Creates the fragment with no arguments, since all its state is set up in onCreateView
         * and the callbacks.
         */
        fun newInstance(): RoomReservationListFragment {
            return RoomReservationListFragment()
        }
    }
}
