/*
 * Collects a meeting-room search request: a start and end date-time, picked through material date
 * and time dialogs, plus a head count, and passes the search to RoomReservationByDatePresenter,
 * which reads those values back through this view's getters. Start and end live in two mutable
 * Calendar fields that the picker callbacks edit in place and the getters format for display.
 * After any pick, an end earlier than the start is reset to one hour after the start. The head
 * count has no field of its own and is kept only as the text of tvNumberPeople. Found rooms are
 * sent as JSON to RoomO365ListActivity.
 */
package gable.sto.adaarchitecture.ui.room_reservation.fragment_by_date

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.room_reservation.activity_room_list.RoomO365ListActivity
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAMeetingRoomO365
import gable.sto.adacore.db.ADAUserTheme
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class RoomReservationByDateFragment : Fragment(), RoomReservationByDateView, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private lateinit var presenter: RoomReservationByDatePresenter

    private lateinit var dialogDatePicker: DatePickerDialog
    private lateinit var dialogTimePicker: TimePickerDialog

    private lateinit var endDialogDatePicker: DatePickerDialog
    private lateinit var endDialogTimePicker: TimePickerDialog

    /**
     * Start of the reservation. setCurrentTime and the picker callbacks change it in place, and
     * getCurrentTime hands out this same object.
     */
    private lateinit var selectedDate: Calendar
    private lateinit var selectedDateFormat: SimpleDateFormat
    private lateinit var selectedTimeFormat: SimpleDateFormat


    /**
     * End of the reservation. The checks at the end of onDateSet and onTimeSet keep it from
     * staying earlier than selectedDate.
     */
    private lateinit var selectedEndDate: Calendar

    /**
     * Shown in tvNumberPeople when the view is built, and returned by getReservationNumberPeople
     * when no view is attached.
     */
    private var defaultPeople = 1
    private var defaultDuration = 60

    /**
     * Lowest count minusNumberPeople will show.
     */
    private var minPeople = 1
    private var minDuration = 15


    private lateinit var theme: ADAUserTheme
    private lateinit var loadingDialog: DialogHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_room_reservation_by_date, container, false)

        theme = ADAApplication.applicationTheme

        presenter = RoomReservationByDatePresenter(this, ADA(view.context))
        loadingDialog = DialogHelper(view.context)

        // The locale feeds both Calendars and both formats, so a Thai UI shows Thai month names in
        // tvDate and tvDate2, and any other language shows English ones.
        var locale = Locale("en", "EN")
        if(LanguageHelper.isThaiLanguage(view.context)){
            locale = Locale("th", "TH")
        }
        selectedDate = Calendar.getInstance(locale)
        selectedEndDate = Calendar.getInstance(locale)

        // Order matters: the start is rounded first and the end is then copied from it. For
        // example, opening at 10:05 gives a start of 10:30 and an end of 11:30.
        setCurrentTime()
        setCurrentEndTime()
        selectedDateFormat = SimpleDateFormat("dd MMMM yyyy", locale)
        selectedTimeFormat = SimpleDateFormat("HH:mm", locale)


        // The getters above need the formats assigned just before.
        view.findViewById<TextView>(R.id.tvDate).text = getReservationDate()
        view.findViewById<TextView>(R.id.tvTime).text = getReservationTime()
        view.findViewById<TextView>(R.id.iconCalendar).text = "\uf073"

        val border = GradientDrawable()
        // Stroke and fill both use the theme background, so the row reads as a solid button, while
        // the icon and label take the tint colour.
        border.setStroke(2, Color.parseColor(theme.bgColor))
        border.setColor(Color.parseColor(theme.bgColor)) //bg
        border.cornerRadius = 10f

        view.findViewById<LinearLayout>(R.id.layoutChangeDate).background = border
        view.findViewById<TextView>(R.id.iconCalendar).setTextColor(Color.parseColor(theme.tintColor))
        view.findViewById<TextView>(R.id.labelChangeDate).setTextColor(Color.parseColor(theme.tintColor))

        view.findViewById<LinearLayout>(R.id.layoutChangeDate).setOnClickListener{
            showDatePickerDialog()
        }
        // The dialog opens on the rounded start day, and a minDate of now disables every earlier
        // day.
        dialogDatePicker = DatePickerDialog.newInstance(this, selectedDate[Calendar.YEAR], selectedDate[Calendar.MONTH], selectedDate[Calendar.DAY_OF_MONTH])
        dialogDatePicker.setAccentColor(theme.bgColor)
        dialogDatePicker.minDate = Calendar.getInstance()


        view.findViewById<TextView>(R.id.iconClock).text = "\uf017"

        val border3 = GradientDrawable()
        border3.setStroke(2, Color.parseColor(theme.bgColor))
        border3.setColor(Color.parseColor(theme.bgColor)) //bg
        border3.cornerRadius = 10f

        view.findViewById<LinearLayout>(R.id.layoutChangeTime).background = border3
        view.findViewById<TextView>(R.id.iconClock).setTextColor(Color.parseColor(theme.tintColor))
        view.findViewById<TextView>(R.id.labelChangeTime).setTextColor(Color.parseColor(theme.tintColor))

        view.findViewById<LinearLayout>(R.id.layoutChangeTime).setOnClickListener{
            showTimePickerDialog()
        }
        // A 24-hour picker that opens on the rounded start time. The interval call limits the
        // minutes to multiples of 15 and the seconds to whole minutes, so picked times stay on
        // quarter hours.
        dialogTimePicker= TimePickerDialog.newInstance(this, selectedDate[Calendar.HOUR_OF_DAY], selectedDate[Calendar.MINUTE], true)
        dialogTimePicker.setAccentColor(theme.bgColor)
        dialogTimePicker.setTimeInterval(1, 15,60)

        selectedDateFormat = SimpleDateFormat("dd MMMM yyyy", locale)
        selectedTimeFormat = SimpleDateFormat("HH:mm", locale)


        view.findViewById<TextView>(R.id.tvDate2).text = getReservationEndDate()
        view.findViewById<TextView>(R.id.tvTime2).text = getReservationEndTime()
        view.findViewById<TextView>(R.id.iconCalendar2).text = "\uf073"

        // These calls act on the drawable already set on layoutChangeDate, and that same
        // GradientDrawable instance is then also set on layoutChangeDate2, so both date rows share
        // one object.
        border.setStroke(2, Color.parseColor(theme.bgColor))
        border.setColor(Color.parseColor(theme.bgColor)) //bg
        border.cornerRadius = 10f

        view.findViewById<LinearLayout>(R.id.layoutChangeDate2).background = border
        view.findViewById<TextView>(R.id.iconCalendar2).setTextColor(Color.parseColor(theme.tintColor))
        view.findViewById<TextView>(R.id.labelChangeDate2).setTextColor(Color.parseColor(theme.tintColor))

        view.findViewById<LinearLayout>(R.id.layoutChangeDate2).setOnClickListener{
            showEndDatePickerDialog()
        }
        endDialogDatePicker = DatePickerDialog.newInstance(this, selectedEndDate[Calendar.YEAR], selectedEndDate[Calendar.MONTH], selectedEndDate[Calendar.DAY_OF_MONTH])
        endDialogDatePicker.setAccentColor(theme.bgColor)
        endDialogDatePicker.minDate = Calendar.getInstance()


        view.findViewById<TextView>(R.id.iconClock2).text = "\uf017"

        // border3 is the drawable already on layoutChangeTime, so both time rows share it too.
        view.findViewById<LinearLayout>(R.id.layoutChangeTime2).background = border3
        view.findViewById<TextView>(R.id.iconClock2).setTextColor(Color.parseColor(theme.tintColor))
        view.findViewById<TextView>(R.id.labelChangeTime2).setTextColor(Color.parseColor(theme.tintColor))

        view.findViewById<LinearLayout>(R.id.layoutChangeTime2).setOnClickListener{
            showEndTimePickerDialog()
        }
        endDialogTimePicker= TimePickerDialog.newInstance(this, selectedEndDate[Calendar.HOUR_OF_DAY], selectedEndDate[Calendar.MINUTE], true)
        endDialogTimePicker.setAccentColor(theme.bgColor)
        endDialogTimePicker.setTimeInterval(1, 15,60)


        val border4 = GradientDrawable()
        border4.setStroke(4, Color.parseColor(theme.bgColor))
        border4.cornerRadius = 10F
        view.findViewById<LinearLayout>(R.id.layoutNumberPeople).background = border4

        view.findViewById<TextView>(R.id.iconMinus2).text = "\uf068"
        view.findViewById<TextView>(R.id.iconPlus2).text = "\uf067"
        view.findViewById<TextView>(R.id.iconMinus2).setTextColor(Color.parseColor(theme.bgColor))
        view.findViewById<TextView>(R.id.iconPlus2).setTextColor(Color.parseColor(theme.bgColor))
        view.findViewById<View>(R.id.line2).setBackgroundColor(Color.parseColor(theme.bgColor))
        view.findViewById<TextView>(R.id.tvNumberPeople).text = defaultPeople.toString()

        view.findViewById<TextView>(R.id.iconMinus2).setOnClickListener{
            minusNumberPeople()
        }
        view.findViewById<TextView>(R.id.iconPlus2).setOnClickListener{
            addNumberPeople()
        }


        val border2 = GradientDrawable()
        border2.setStroke(4, Color.parseColor(theme.bgColor))
        border2.setColor(Color.parseColor(theme.bgColor)) //bg
        border2.cornerRadius = 10F
        view.findViewById<TextView>(R.id.btnSearch).background = border2
        view.findViewById<TextView>(R.id.btnSearch).setTextColor(Color.parseColor(theme.tintColor))
        view.findViewById<TextView>(R.id.btnSearch).setOnClickListener{
            // The presenter pulls dates, times and head count back through the getters below, so
            // nothing is passed in here.
            presenter.onSearchClicked()
        }
        return view
    }


    override fun getReservationDate(): String{
        return selectedDateFormat.format(selectedDate.time)
    }
    override fun getReservationTime(): String{
        return selectedTimeFormat.format(selectedDate.time)
    }
    override fun getReservationEndDate(): String{
        return selectedDateFormat.format(selectedEndDate.time)
    }
    override fun getReservationEndTime(): String{
        return selectedTimeFormat.format(selectedEndDate.time)
    }


    /**
     * Reads the count back from the TextView, which is the only place it is stored. It falls back
     * to defaultPeople only when the view or its text is null. Non-numeric text makes toInt throw
     * NumberFormatException.
     */
    override fun getReservationNumberPeople() = (view?.findViewById<TextView>(R.id.tvNumberPeople)?.text?.toString()?.toInt())?: defaultPeople
    /**
     * Always reports 0.
     */
    override fun getReservationDuration() = 0
    override fun showSearchError(error: String) {

    }
    override fun showSearchNotFound(msg: String) {

    }
    override fun startActivityDisplayRoomList(data: MutableList<ADAMeetingRoomO365>) {
        // The room list is serialised with Gson under "data" and the current head count under
        // "people", then the activity is started with request code 100.
        val intent = Intent(context, RoomO365ListActivity::class.java)
        val bundle = Bundle()
        bundle.putString("data", Gson().toJson(data))
        bundle.putInt("people", getReservationNumberPeople())
        intent.putExtras(bundle)
        startActivityForResult(intent,100)
    }

    /**
     * Returns the live Calendar, not a copy, so any change a caller makes moves the fragment's
     * start as well.
     */
    override fun getCurrentTime() = selectedDate
    override fun getCurrentEndTime() = selectedEndDate

    // Rounds the start up to the next half or full hour
    override fun setCurrentTime() {
        // Examples: 10:45 becomes 11:00 and 23:45 becomes 00:00 on the next day, while 10:05 and
        // 10:30 both become 10:30. Seconds are left untouched.
        if(selectedDate.get(Calendar.MINUTE) > 30){
            selectedDate.add(Calendar.HOUR_OF_DAY, 1)
            selectedDate.set(Calendar.MINUTE, 0)
        }
        else {
            selectedDate.set(Calendar.MINUTE,30)
        }

    }
    override fun setCurrentEndTime() {
        // Copies the start instant and adds one hour, so a 23:30 start gives an end of 00:30 on
        // the following day.
        selectedEndDate.time =  getCurrentTime().time
        selectedEndDate.add(Calendar.HOUR, 1)
    }

    override fun addNumberPeople() {
        // A read, increment and write on the TextView text, with no upper bound.
        view?.findViewById<TextView>(R.id.tvNumberPeople)?.text = (getReservationNumberPeople()+1).toString()
    }
    override fun minusNumberPeople() {
        // Never goes below minPeople. With minPeople 1: 3 becomes 2, 2 becomes 1 through the else
        // branch because 1 > 1 is false, and 1 stays at 1.
        view?.findViewById<TextView>(R.id.tvNumberPeople)?.text = if(getReservationNumberPeople()-1 > minPeople){
            (getReservationNumberPeople()-1).toString()
        }
        else {
            minPeople.toString()
        }

    }

    override fun addDuration() {

    }
    override fun minusDuration() {

    }

    override fun showLoading() {
        // Shows a modal loading dialog labelled with the searching string until dismissLoading is
        // called.
        loadingDialog.loadingDialog(getString(R.string.contact_label_searching))
    }
    override fun dismissLoading() {
        loadingDialog.dismissDialog()
    }

    private fun showDatePickerDialog() {
        // The dialog is shown only while the fragment has a fragment manager; otherwise the click
        // does nothing.
        fragmentManager?.let { dialogDatePicker.show(it, "DatePickerDialog") }
    }
    private fun showTimePickerDialog() {
        fragmentManager?.let { dialogTimePicker.show(it, "TimePickerDialog") }
    }

    private fun showEndDatePickerDialog() {
        fragmentManager?.let { endDialogDatePicker.show(it, "EndDatePickerDialog") }
    }

    private fun showEndTimePickerDialog() {
        fragmentManager?.let { endDialogTimePicker.show(it, "EndTimePickerDialog") }
    }


    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The dialog's identity chooses the target. Only dialogDatePicker edits the start, and any
        // other dialog edits the end. Only the day changes, and the time of day is kept.
        if(view == dialogDatePicker) {
            selectedDate[Calendar.YEAR] = year
            selectedDate[Calendar.MONTH] = monthOfYear
            selectedDate[Calendar.DAY_OF_MONTH] = dayOfMonth

            requireView().findViewById<TextView>(R.id.tvDate).text = getReservationDate()
        }
        else {
            selectedEndDate[Calendar.YEAR] = year
            selectedEndDate[Calendar.MONTH] = monthOfYear
            selectedEndDate[Calendar.DAY_OF_MONTH] = dayOfMonth

            requireView().findViewById<TextView>(R.id.tvDate2).text = getReservationEndDate()
        }

        // Strict comparison, so an end equal to the start is kept. Example: start 12 May 10:00 and
        // an end picked as 11 May 11:00 resets the end to 12 May 11:00. Both end labels are
        // refreshed because the reset can change the date as well as the time.
        if(selectedEndDate.time < selectedDate.time){
            setCurrentEndTime()
            requireView().findViewById<TextView>(R.id.tvDate2).text = getReservationEndDate()
            requireView().findViewById<TextView>(R.id.tvTime2).text = getReservationEndTime()
        }
    }

    override fun onTimeSet(view: TimePickerDialog, hourOfDay: Int, minute: Int, second: Int) {

        // The seconds argument is ignored. Only hour and minute are copied, and the date part is
        // left as it was.
        if(view == dialogTimePicker) {
            selectedDate[Calendar.HOUR_OF_DAY] = hourOfDay
            selectedDate[Calendar.MINUTE] = minute

            requireView().findViewById<TextView>(R.id.tvTime).text = getReservationTime()
        }
        else {
            selectedEndDate[Calendar.HOUR_OF_DAY] = hourOfDay
            selectedEndDate[Calendar.MINUTE] = minute

            requireView().findViewById<TextView>(R.id.tvTime2).text = getReservationEndTime()
        }

        // Same rule as in onDateSet. Example: start 14:00, and an end time of 13:15 on the same
        // day resets the end to 15:00.
        if(selectedEndDate.time < selectedDate.time){
            setCurrentEndTime()
            requireView().findViewById<TextView>(R.id.tvDate2).text = getReservationEndDate()
            requireView().findViewById<TextView>(R.id.tvTime2).text = getReservationEndTime()
        }
    }
}
