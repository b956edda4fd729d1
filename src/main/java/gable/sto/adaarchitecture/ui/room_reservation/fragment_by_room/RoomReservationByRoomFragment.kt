/*
 * Lets the user choose a start and end date and time, a number of people and a room from a
 * horizontal list, and hands the search to a presenter. onCreateView builds the start and end
 * calendars, rounds the start and derives the end from it, styles the controls with theme colours,
 * and creates four picker dialogs that all report back to this fragment. onDateSet and onTimeSet
 * tell the dialogs apart by instance, then push the end forward whenever it falls before the
 * start. onStart asks the presenter for rooms, which arrive in onReceivedAllRoom and populate the
 * adapter. The view overrides expose the chosen values, and startActivityDisplayRoomList forwards
 * results to the time list screen.
 */
package gable.sto.adaarchitecture.ui.room_reservation.fragment_by_room

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.room_reservation.activity_time_list.RoomReservationTimeListActivity
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAMeetingRoomO365
import gable.sto.adacore.db.ADAMeetingTimeO365
import gable.sto.adacore.db.ADAUserTheme

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Implements both picker listener interfaces so that the start and end date dialogs, and the start
 * and end time dialogs, all deliver their results to the same onDateSet and onTimeSet.
 */
class RoomReservationByRoomFragment : Fragment(), RoomReservationByRoomView, DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener {

    /**
     * Starting value of the people counter, and the fallback in getReservationNumberPeople when no
     * view or text is available.
     */
    private var defaultPeople = 1
    private var defaultDuration = 60
    /**
     * Floor applied by minusNumberPeople; the counter never drops below this value.
     */
    private var minPeople = 1
    private var minDuration = 15

    /**
     * Its bgColor and tintColor strings go straight into Color.parseColor, which throws if a
     * string is not a valid colour.
     */
    private lateinit var theme: ADAUserTheme

    /**
     * Each dialog is built once in onCreateView from the calendar values at that moment; the
     * callbacks compare against these exact instances.
     */
    private lateinit var dialogDatePicker: DatePickerDialog
    private lateinit var dialogTimePicker: TimePickerDialog
    private lateinit var endDialogDatePicker: DatePickerDialog
    private lateinit var endDialogTimePicker: TimePickerDialog

    /**
     * Stays null until onReceivedAllRoom runs with a non-null context, so getMeetingRoomReserved
     * returns null before then.
     */
    private var myAdapter: RoomReservationByRoomAdapter? = null
    private lateinit var presenter: RoomReservationByRoomPresenter
    /**
     * Maps each roomID to false when rooms arrive; the same instance is passed to the adapter, so
     * both share it.
     */
    private lateinit var selectedMap : MutableMap<Int, Boolean>
    private lateinit var loadingDialog: DialogHelper

    /**
     * Start of the reservation, mutated in place by the pickers; getCurrentTime hands out this
     * same instance, not a copy.
     */
    private lateinit var selectedDate: Calendar
    private lateinit var selectedDateFormat: SimpleDateFormat
    private lateinit var selectedTimeFormat: SimpleDateFormat
    /**
     * End of the reservation; setCurrentEndTime resets it to exactly one hour after selectedDate.
     */
    private lateinit var selectedEndDate: Calendar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_room_reservation_by_room, container, false)
        this.theme = ADAApplication.applicationTheme

        presenter = RoomReservationByRoomPresenter(this, ADA(root.context))
        selectedMap = mutableMapOf()

        loadingDialog = DialogHelper(root.context)

        val language = if (LanguageHelper.isThaiLanguage(root.context)) {
            Locale("th","TH")
        }else{
            Locale("en","EN")
        }
        selectedDate = Calendar.getInstance(language)
        selectedEndDate = Calendar.getInstance(language)
        // Rounding must run before setCurrentEndTime because the end is copied from the already
        // rounded start.
        setCurrentTime()
        setCurrentEndTime()
        selectedDateFormat = SimpleDateFormat("dd MMMM yyyy",language)
        selectedTimeFormat = SimpleDateFormat("HH:mm",language)

        // Relies on the formats assigned just above; calling the getters before that would hit
        // uninitialised lateinit properties.
        root.findViewById<TextView>(R.id.tvDate).text = getReservationDate()
        root.findViewById<TextView>(R.id.tvTime).text = getReservationTime()

        root.findViewById<TextView>(R.id.iconCalendar).text =  "\uf073"
        val shapeLDateStart = GradientDrawable()
        shapeLDateStart.setStroke(2, Color.parseColor(theme.bgColor))
        shapeLDateStart.setColor(Color.parseColor(theme.bgColor))
        shapeLDateStart.cornerRadius = 10f
        root.findViewById<LinearLayout>(R.id.layoutChangeDate).background = shapeLDateStart
        root.findViewById<TextView>(R.id.iconCalendar).setTextColor(Color.parseColor(theme.tintColor))
        root.findViewById<TextView>(R.id.labelChangeDate).setTextColor(Color.parseColor(theme.tintColor))

        root.findViewById<LinearLayout>(R.id.layoutChangeDate).setOnClickListener {
            showDatePickerDialog()
        }
        // Opens on the rounded start date; minDate set to the present moment prevents choosing a
        // past day.
        dialogDatePicker = DatePickerDialog.newInstance(this, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH))
        dialogDatePicker.setAccentColor(theme.bgColor)
        dialogDatePicker.minDate = Calendar.getInstance()

        root.findViewById<TextView>(R.id.iconClock).text =  "\uf017"
        val shapeLTimeStart = GradientDrawable()
        shapeLTimeStart.setStroke(2, Color.parseColor(theme.bgColor))
        shapeLTimeStart.setColor(Color.parseColor(theme.bgColor))
        shapeLTimeStart.cornerRadius = 10f
        root.findViewById<LinearLayout>(R.id.layoutChangeTime).background = shapeLTimeStart
        root.findViewById<TextView>(R.id.iconClock).setTextColor(Color.parseColor(theme.tintColor))
        root.findViewById<TextView>(R.id.labelChangeTime).setTextColor(Color.parseColor(theme.tintColor))

        root.findViewById<LinearLayout>(R.id.layoutChangeTime).setOnClickListener {
            showTimePickerDialog()
        }

        // 24-hour mode; setTimeInterval limits selection to whole hours, 15-minute steps and whole
        // minutes.
        dialogTimePicker = TimePickerDialog.newInstance(this,  selectedDate.get(Calendar.HOUR_OF_DAY),  selectedDate.get(Calendar.MINUTE), true)
        dialogTimePicker.setAccentColor(theme.bgColor)
        dialogTimePicker.setTimeInterval(1,15,60)


        selectedDateFormat = SimpleDateFormat("dd MMMM yyyy",language)
        selectedTimeFormat = SimpleDateFormat("HH:mm",language)

        root.findViewById<TextView>(R.id.tvDate2).text = getReservationEndDate()
        root.findViewById<TextView>(R.id.tvTime2).text = getReservationEndTime()

        root.findViewById<TextView>(R.id.iconCalendar2).text =  "\uf073"
        // shapeLDateStart is the same drawable object already used for layoutChangeDate, so both
        // date buttons share one background instance.
        shapeLDateStart.setStroke(2, Color.parseColor(theme.bgColor))
        shapeLDateStart.setColor(Color.parseColor(theme.bgColor))
        shapeLDateStart.cornerRadius = 10f
        root.findViewById<LinearLayout>(R.id.layoutChangeDate2).background = shapeLDateStart
        root.findViewById<TextView>(R.id.iconCalendar2).setTextColor(Color.parseColor(theme.tintColor))
        root.findViewById<TextView>(R.id.labelChangeDate2).setTextColor(Color.parseColor(theme.tintColor))

        root.findViewById<LinearLayout>(R.id.layoutChangeDate2).setOnClickListener {
            showEndDatePickerDialog()
        }
        endDialogDatePicker = DatePickerDialog.newInstance(this, selectedEndDate.get(Calendar.YEAR), selectedEndDate.get(Calendar.MONTH), selectedEndDate.get(Calendar.DAY_OF_MONTH))
        endDialogDatePicker.setAccentColor(theme.bgColor)
        endDialogDatePicker.minDate = Calendar.getInstance()

        root.findViewById<TextView>(R.id.iconClock2).text =  "\uf017"
        // Likewise reuses the start time button's drawable instance.
        root.findViewById<LinearLayout>(R.id.layoutChangeTime2).background = shapeLTimeStart
        root.findViewById<TextView>(R.id.iconClock2).setTextColor(Color.parseColor(theme.tintColor))
        root.findViewById<TextView>(R.id.labelChangeTime2).setTextColor(Color.parseColor(theme.tintColor))

        root.findViewById<LinearLayout>(R.id.layoutChangeTime2).setOnClickListener {
            showEndTimePickerDialog()
        }

        endDialogTimePicker = TimePickerDialog.newInstance(this,  selectedEndDate.get(Calendar.HOUR_OF_DAY),  selectedEndDate.get(Calendar.MINUTE), true)
        endDialogTimePicker.setAccentColor(theme.bgColor)
        endDialogTimePicker.setTimeInterval(1,15,60)


        val shapeLMain = GradientDrawable()
        shapeLMain.setStroke(4, Color.parseColor(theme.bgColor))
        shapeLMain.cornerRadius = 10f
        root.findViewById<LinearLayout>(R.id.layoutNumberPeople).background = shapeLMain

        root.findViewById<TextView>(R.id.iconMinus2).text = "\uf068"
        root.findViewById<TextView>(R.id.iconPlus2).text = "\uf067"

        root.findViewById<TextView>(R.id.iconMinus2).setTextColor(Color.parseColor(theme.bgColor))
        root.findViewById<TextView>(R.id.iconPlus2).setTextColor(Color.parseColor(theme.bgColor))
        root.findViewById<View>(R.id.line2).setBackgroundColor(Color.parseColor(theme.bgColor))

        // The counter lives only in this TextView; every people read and write goes through its
        // text.
        root.findViewById<TextView>(R.id.tvNumberPeople).text = "$defaultPeople"

        root.findViewById<TextView>(R.id.iconMinus2).setOnClickListener {
            minusNumberPeople()
        }
        root.findViewById<TextView>(R.id.iconPlus2).setOnClickListener {
            addNumberPeople()
        }

        val shapeBtnSearch = GradientDrawable()
        shapeBtnSearch.setStroke(4, Color.parseColor(theme.bgColor))
        shapeBtnSearch.setColor(Color.parseColor(theme.bgColor))
        shapeBtnSearch.cornerRadius = 10f
        root.findViewById<TextView>(R.id.btnSearch).background = shapeBtnSearch
        root.findViewById<TextView>(R.id.btnSearch).setTextColor(Color.parseColor(theme.tintColor))
        root.findViewById<TextView>(R.id.btnSearch).setOnClickListener {
            presenter.onSearchClicked()
        }

        return root
    }

    /**
     * Public entry point that triggers the same presenter search as the button.
     */
    fun search(){
        presenter.onSearchClicked()
    }

    /**
     * Runs on every start, including on return from the time list activity, so the room list and
     * its adapter are rebuilt each time.
     */
    override fun onStart() {
        super.onStart()
        presenter.getAllRooms()
    }

    override fun getReservationTime(): String {
        return selectedTimeFormat.format(selectedDate.time)
    }
    override fun getReservationDate(): String {
        return selectedDateFormat.format(selectedDate.time)
    }

    override fun getReservationEndTime(): String {
        return selectedTimeFormat.format(selectedEndDate.time)
    }
    override fun getReservationEndDate(): String {
        return selectedDateFormat.format(selectedEndDate.time)
    }

    /**
     * Parses the counter text; falls back to defaultPeople only when the view or text is null,
     * while non-numeric text would make toInt throw.
     */
    override fun getReservationNumberPeople(): Int {
        return view?.findViewById<TextView>(R.id.tvNumberPeople)?.text?.toString()?.toInt() ?: defaultPeople
    }
    /**
     * Always returns 0; this screen describes the span with start and end times, not a duration.
     */
    override fun getReservationDuration(): Int {
        return 0
    }

    /**
     * Returns whatever the adapter holds as roomSelected, or null when no adapter exists yet.
     */
    override fun getMeetingRoomReserved(): ADAMeetingRoomO365? {
        return myAdapter?.roomSelected
    }

    override fun showSearchError(error: String) {
        Toast.makeText(context,error, Toast.LENGTH_LONG).show()
    }

    /**
     * Intentionally does nothing when no results are found.
     */
    override fun showSearchNotFound(msg: String) {}

    /**
     * Packs the results as a JSON string under "data", the chosen room as a Serializable under
     * "room" and the head count under "people", then starts the activity with request code 100.
     */
    override fun startActivityDisplayRoomList(data: MutableList<ADAMeetingTimeO365>) {
        val intent = Intent(context, RoomReservationTimeListActivity::class.java)
        val bundle = Bundle()
        bundle.putString("data", Gson().toJson(data))
        bundle.putSerializable("room",getMeetingRoomReserved())
        bundle.putInt("people",getReservationNumberPeople())
        intent.putExtras(bundle)
        startActivityForResult(intent, 100)
    }

    override fun getCurrentTime(): Calendar {
        return selectedDate
    }

    /**
     * Rounds the start to the next half-hour mark: 10:12 becomes 10:30, 10:30 stays 10:30, 10:42
     * becomes 11:00, and 23:45 rolls over to 00:00 on the next day. Seconds and milliseconds are
     * left as they were.
     */
    override fun setCurrentTime() {
        if (selectedDate.get(Calendar.MINUTE) > 30){
            selectedDate.add(Calendar.HOUR_OF_DAY, 1)
            selectedDate.set(Calendar.MINUTE,0)
        }else{
            selectedDate.set(Calendar.MINUTE,30)
        }
    }

    /**
     * Copies the start instant, date included, then adds an hour, for example 3 May 11:00 gives 3
     * May 12:00; any separately chosen end date is discarded.
     */
    override fun setCurrentEndTime() {
        selectedEndDate.time = this.getCurrentTime().time
        selectedEndDate.add(Calendar.HOUR, 1)
    }

    override fun getCurrentEndTime(): Calendar {
        return selectedEndDate
    }


    override fun addNumberPeople() {
        // Has no upper bound; each tap adds one.
        view?.findViewById<TextView>(R.id.tvNumberPeople)?.text = "${getReservationNumberPeople() + 1}"
    }
    override fun addDuration() {

    }
    /**
     * Clamps to minPeople: 3 gives 2, and both 2 and 1 give 1, because 1 and 0 are not greater
     * than minPeople.
     */
    override fun minusNumberPeople() {
        view?.findViewById<TextView>(R.id.tvNumberPeople)?.text =
            "${if(getReservationNumberPeople() - 1 > minPeople) getReservationNumberPeople() - 1 else minPeople}"
    }
    override fun minusDuration() {

    }

    /**
     * Every room is marked unselected; keys from earlier loads stay in the shared map, and rooms
     * sharing an ID collapse into one entry.
     */
    override fun onReceivedAllRoom(roomList: MutableList<ADAMeetingRoomO365>) {

        for (index in 0 until roomList.size){
            selectedMap[roomList[index].roomID] = false
        }

        // With no context, for example when the fragment is detached, no adapter is created and
        // the list is left untouched.
        myAdapter = context?.let { RoomReservationByRoomAdapter(it,this, roomList, selectedMap) }
        myAdapter?.let {
            val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView?.apply {
                // Rooms scroll horizontally.
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false)
                adapter = myAdapter
            }
        }
        // Called only after the adapter has been attached to the RecyclerView.
        myAdapter?.validateEnterRoom()
    }

    /**
     * Shows a blocking loading dialog with the "searching" label until dismissLoading is called.
     */
    override fun showLoading() {
        val msg = getString(R.string.contact_label_searching)
        loadingDialog.loadingDialog(msg)
    }
    override fun dismissLoading() {
        loadingDialog.dismissDialog()
    }

    /**
     * Does nothing while fragmentManager is null, so taps made while the fragment is detached are
     * ignored.
     */
    private fun showDatePickerDialog(){
        fragmentManager?.let {
            dialogDatePicker.show(it, "DatePickerDialog")
        }
    }
    private fun showTimePickerDialog(){
        fragmentManager?.let {
            dialogTimePicker.show(it,  "TimePickerDialog")
        }
    }
    private fun showEndDatePickerDialog(){
        fragmentManager?.let {
            endDialogDatePicker.show(it, "EndDatePickerDialog")
        }
    }
    private fun showEndTimePickerDialog(){
        fragmentManager?.let {
            endDialogTimePicker.show(it,  "EndTimePickerDialog")
        }
    }

    /**
     * androidx Fragment equality is identity, so this compares dialog instances; any dialog other
     * than dialogDatePicker is treated as the end picker.
     */
    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {

        if(view == dialogDatePicker){
            selectedDate.set(Calendar.YEAR, year)
            selectedDate.set(Calendar.MONTH, monthOfYear)
            selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            requireView().findViewById<TextView>(R.id.tvDate).text =  getReservationDate()
        }else{
            selectedEndDate.set(Calendar.YEAR, year)
            selectedEndDate.set(Calendar.MONTH, monthOfYear)
            selectedEndDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            requireView().findViewById<TextView>(R.id.tvDate2).text =  getReservationEndDate()
        }

        // End must not be before start; otherwise reset it to one hour after start
        val endTime = selectedEndDate.time
        // An end equal to the start is kept. Example: start 3 May 11:00 and end 1 May 12:00 make
        // the end earlier, so it is reset to 3 May 12:00 and both end labels are refreshed.
        if (endTime.compareTo(selectedDate.time) < 0){
            setCurrentEndTime()
            requireView().findViewById<TextView>(R.id.tvDate2).text =  getReservationEndDate()
            requireView().findViewById<TextView>(R.id.tvTime2).text =  getReservationEndTime()
        }

    }

    /**
     * The seconds value is ignored. Example: with start 11:00 and end 12:00, choosing a start of
     * 13:15 leaves the end earlier, so it becomes 14:15 on the start's date.
     */
    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {

        if(view == dialogTimePicker){
            selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
            selectedDate.set(Calendar.MINUTE, minute)
            requireView().findViewById<TextView>(R.id.tvTime).text = getReservationTime()
        }else{
            selectedEndDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
            selectedEndDate.set(Calendar.MINUTE, minute)
            requireView().findViewById<TextView>(R.id.tvTime2).text = getReservationEndTime()
        }

        // The same guard as in onDateSet runs after either time changes, so the end never stays
        // before the start.
        val endTime = selectedEndDate.time
        if (endTime.compareTo(selectedDate.time) < 0){
            setCurrentEndTime()
            requireView().findViewById<TextView>(R.id.tvDate2).text =  getReservationEndDate()
            requireView().findViewById<TextView>(R.id.tvTime2).text =  getReservationEndTime()
        }
    }

}
