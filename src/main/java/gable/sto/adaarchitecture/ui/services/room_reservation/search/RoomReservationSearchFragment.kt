/*
 * Screen for searching meeting rooms: the user picks a start and end date and time, ticks
 * buildings and chooses whether reserved rooms count, then the fragment asks a
 * RoomReservationSearchPresenter to search and shows free and busy rooms in two RecyclerViews.
 * onCreateView binds the views, seeds the four Calendar fields and wires the pickers and the
 * search button. It also starts background work that builds ADA, the theme and the presenter and
 * requests the building list. Buildings, search results and errors come back through the
 * RoomReservationSearchListener overrides. The date Calendars supply year, month and day, and the
 * time Calendars supply hour and minute; both the search button and the result handler combine
 * them the same way.
 */
package gable.sto.adaarchitecture.ui.services.room_reservation.search

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.CollapsingToolbarLayout

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.services.room_reservation.search.adapter.RoomReservationSearchBusyRoomsAdapter
import gable.sto.adaarchitecture.ui.services.room_reservation.search.adapter.RoomReservationSearchEmptyRoomsAdapter
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADABuilding
import gable.sto.adacore.db.ADAMeetingRoom
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class RoomReservationSearchFragment : Fragment(), RoomReservationSearchListener {

    companion object {
        fun newInstance(): RoomReservationSearchFragment = RoomReservationSearchFragment()
    }

    /**
     * Built lazily on the background thread in onCreateView and kept on the instance, so a
     * recreated view reuses it instead of building it again.
     */
    private var ada: ADA? = null
    /**
     * Read from ada on the background thread; its colour strings drive the header gradient, the
     * search button and the checkbox text colours.
     */
    private var theme: ADAUserTheme? = null
    private var dialogHelper: DialogHelper? = null
    var collapsing: CollapsingToolbarLayout? = null
    var linearBuilding: LinearLayout? = null
    private var recyclerViewSearchEmpty: RecyclerView? = null
    private var recyclerViewSearchBusy: RecyclerView? = null

    var btnSearch: Button? = null

    var labelStartDate: TextView? = null
    var labelEndDate: TextView? = null
    var labelStartTime: TextView? = null
    var labelEndTime: TextView? = null

    var textviewCalendarIconStart: TextView? = null
    var textviewCalendarIconEnd: TextView? = null
    var textviewClockIconStart: TextView? = null
    var textviewClockIconEnd: TextView? = null

    var checkReserved: CheckBox? = null

    var cardStartDate: CardView? = null
    var cardEndDate: CardView? = null

    var cardStartTime: CardView? = null
    var cardEndTime: CardView? = null

    private lateinit var fullFormat: SimpleDateFormat
    private lateinit var dateFormat: SimpleDateFormat
    private lateinit var timeFormat: SimpleDateFormat

    /**
     * Only year, month and day of these two Calendars are used when a search string is built;
     * their time of day is ignored.
     */
    private var initialStartDate: Calendar? = null
    private var initialEndDate: Calendar? = null

    /**
     * Only hour and minute of these two Calendars are used; the date part comes from
     * initialStartDate and initialEndDate.
     */
    private var initialStartTime: Calendar? = null
    private var initialEndTime: Calendar? = null

    /**
     * Buildings currently ticked. It stays null until onBuildingReservation runs, and the search
     * button does nothing while it is null.
     */
    private var buildingCheckbox: ArrayList<ADABuilding>? = null
    private var roomReservationSearchPresenter: RoomReservationSearchPresenter? = null

    private lateinit var mLayoutManager: RecyclerView.LayoutManager
    /**
     * Reassigned for each result list, so after a search that shows both lists it holds the
     * busy-rooms adapter.
     */
    private var mAdapter: RecyclerView.Adapter<*>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_room_reservation_search, container, false)

        dialogHelper = DialogHelper(context!!)

        // With the Thai app language, month names follow the th_TH locale. fullFormat is used only
        // to parse the numeric strings built in the search code.
        fullFormat = if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI) SimpleDateFormat("yyyy-MM-dd HH:mm", Locale("th", "TH")) else SimpleDateFormat("yyyy-MM-dd HH:mm")
        dateFormat = if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI) SimpleDateFormat("dd MMM yyyy", Locale("th", "TH")) else SimpleDateFormat("dd MMM yyyy")
        timeFormat = SimpleDateFormat("HH:mm")

        collapsing = root.findViewById(R.id.collapsing)
        linearBuilding = root.findViewById(R.id.linearBuilding)
        recyclerViewSearchEmpty = root.findViewById(R.id.recycler_view_search_empty)
        recyclerViewSearchBusy = root.findViewById(R.id.recycler_view_search_busy)

        btnSearch = root.findViewById(R.id.btnSearch)

        labelStartDate = root.findViewById(R.id.labelStartDate)
        labelEndDate = root.findViewById(R.id.labelEndDate)
        labelStartTime = root.findViewById(R.id.labelStartTime)
        labelEndTime = root.findViewById(R.id.labelEndTime)

        textviewCalendarIconStart = root.findViewById(R.id.cal1)
        textviewCalendarIconEnd = root.findViewById(R.id.cal2)
        textviewClockIconStart = root.findViewById(R.id.clock1)
        textviewClockIconEnd = root.findViewById(R.id.clock2)

        checkReserved = root.findViewById(R.id.checkReserved)

        cardStartDate = root.findViewById(R.id.cardStartDate)
        cardEndDate = root.findViewById(R.id.cardEndDate)

        cardStartTime = root.findViewById(R.id.cardStartTime)
        cardEndTime = root.findViewById(R.id.cardEndTime)

        // Defaults are set only while the fields are null, so picks made earlier survive when the
        // view is recreated and the fragment instance is kept; the labels show them either way.
        if (initialStartDate == null) {
            initialStartDate = Calendar.getInstance()
            initialStartDate?.time = Date()
        }
        labelStartDate?.text = dateFormat.format(initialStartDate?.time)

        if (initialEndDate == null) {
            initialEndDate = Calendar.getInstance()
            initialEndDate?.time = Date()
        }
        labelEndDate?.text = dateFormat.format(initialEndDate?.time)

        if (initialStartTime == null) {
            initialStartTime = Calendar.getInstance()
            initialStartTime?.time = Date()
            // Rounds the default start up to the next quarter hour, so 09:20 becomes 09:30.
            compareMinute(initialStartTime!!)
        }
        labelStartTime?.text = timeFormat.format(initialStartTime?.time)

        if (initialEndTime == null) {
            initialEndTime = Calendar.getInstance()
            initialEndTime?.time = Date()
            // The default end is one hour after now, then rounded: at 09:20 it is 10:20, which
            // becomes 10:30.
            initialEndTime?.add(Calendar.HOUR, 1)
            compareMinute(initialEndTime!!)
        }
        labelEndTime?.text = timeFormat.format(initialEndTime?.time)

        textviewCalendarIconStart?.text = "\uf073"
        textviewCalendarIconEnd?.text = "\uf073"
        textviewClockIconStart?.text = "\uf017"
        textviewClockIconEnd?.text = "\uf017"

        FontHelper.setFontAwesome(context!!, textviewCalendarIconStart, textviewCalendarIconEnd
            , textviewClockIconStart, textviewClockIconEnd)

        FontHelper.setFontRegular(context!!, labelStartDate, labelStartTime
            , labelEndDate, labelEndTime, btnSearch)

        // Shown before the background work starts; onBuildingReservation dismisses it once the
        // buildings arrive.
        dialogHelper?.loadingDialog()

        // ADA, theme and presenter are created off the main thread; every view change is posted
        // back through runOnUiThread.
        AsyncTask.execute {
            if (ada == null) ada = ADA(activity)
            if (theme == null) theme = ada?.theme

            // The fragment may be detached by the time this runs, so the presenter and the
            // building request are skipped when there is no context.
            if (context != null) {
                roomReservationSearchPresenter = RoomReservationSearchPresenter(context!!, this)
                roomReservationSearchPresenter?.getReservationBuilding()
            }

            // activity is null once detached, and then the theme styling is skipped entirely.
            activity?.runOnUiThread {
                var bgColorDrawable: Drawable? = collapsing?.background
                var buttonSearch: Drawable? = btnSearch?.background
                if (bgColorDrawable is GradientDrawable) {
                    // cast to 'GradientDrawable'
                    val red: Int = Color.red(Color.parseColor(theme?.bgColor))
                    val green: Int = Color.green(Color.parseColor(theme?.bgColor))
                    val blue: Int = Color.blue(Color.parseColor(theme?.bgColor))

                    val gradientDrawable = bgColorDrawable
                    // Three stops of the theme colour fade the header: fully opaque, alpha 210,
                    // then alpha 60.
                    gradientDrawable.colors = intArrayOf(Color.parseColor(theme?.bgColor), Color.argb(210, red, green, blue), Color.argb(60, red, green, blue))
                }

                // A state-list background is replaced with a flat GradientDrawable in the theme
                // colour, so the button then looks the same in every state.
                if (buttonSearch is StateListDrawable) {
                    val gradientDrawable = GradientDrawable()
                    gradientDrawable.setColor(Color.parseColor(theme?.bgColor))
                    btnSearch?.setBackground(gradientDrawable)
                }

                // Both the unchecked and checked states map to white, so the box tint never
                // changes with its state.
                val colorStates = arrayOf(
                    intArrayOf(-android.R.attr.state_checked),
                    intArrayOf(android.R.attr.state_checked)
                )
                val colors = intArrayOf(
                    Color.parseColor("#FFFFFF"),
                    Color.parseColor("#FFFFFF")
                )
                val csl = ColorStateList(colorStates, colors)

                checkReserved?.setTextColor(Color.parseColor(theme?.tintColor))
                checkReserved?.setButtonTintList(csl)

                FontHelper.setFontRegular(context!!, checkReserved)
            }
        }

        cardStartDate?.setOnClickListener {
            // Year, month and day are copied into initialStartDate; the time fields keep their own
            // values.
            val d = DatePickerDialog(context!!, DatePickerDialog.OnDateSetListener { datePicker, i, i2, i3 ->
                initialStartDate!!.set(Calendar.YEAR, i)
                initialStartDate!!.set(Calendar.MONTH, i2)
                initialStartDate!!.set(Calendar.DAY_OF_MONTH, i3)

                labelStartDate?.text = dateFormat.format(initialStartDate!!.time)

                // When start and end already fall on the same day, nothing else needs to change.
                if (initialStartDate!!.get(Calendar.DAY_OF_MONTH) == initialEndDate!!.get(Calendar.DAY_OF_MONTH)
                    && initialStartDate!!.get(Calendar.MONTH) == initialEndDate!!.get(Calendar.MONTH)
                    && initialStartDate!!.get(Calendar.YEAR) == initialEndDate!!.get(Calendar.YEAR)) {
                    return@OnDateSetListener
                }

                // Otherwise the end date is moved to the new start date, even if it was later. For
                // example, picking the 5th while the end is the 8th makes the end the 5th too.
                initialEndDate!!.set(Calendar.YEAR, initialStartDate!!.get(Calendar.YEAR))
                initialEndDate!!.set(Calendar.MONTH, initialStartDate!!.get(Calendar.MONTH))
                initialEndDate!!.set(Calendar.DAY_OF_MONTH, initialStartDate!!.get(Calendar.DAY_OF_MONTH))

                labelEndDate?.text = dateFormat.format(initialEndDate!!.time)
            },
                initialStartDate!!.get(Calendar.YEAR),
                initialStartDate!!.get(Calendar.MONTH),
                initialStartDate!!.get(Calendar.DAY_OF_MONTH))
            d.show()
        }

        cardEndDate?.setOnClickListener {
            val d = DatePickerDialog(context!!, DatePickerDialog.OnDateSetListener { datePicker, i, i2, i3 ->
                initialEndDate!!.set(Calendar.YEAR, i)
                initialEndDate!!.set(Calendar.MONTH, i2)
                initialEndDate!!.set(Calendar.DAY_OF_MONTH, i3)

                labelEndDate?.text = dateFormat.format(initialEndDate!!.time)
            },
                initialEndDate!!.get(Calendar.YEAR),
                initialEndDate!!.get(Calendar.MONTH),
                initialEndDate!!.get(Calendar.DAY_OF_MONTH))
            
            // minDate is the start Calendar's epoch millis, so the picker blocks days before the
            // start date.
            d.datePicker.minDate = initialStartDate!!.time.time
            d.show()
        }

        val arrHour = arrayOf("00", "01", "02", "03", "04", "05", "06", "07", "08", "09"
            , "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23")

        // Only quarter-hour minutes are offered, which matches the steps that compareMinute rounds
        // to.
        val arrMin = arrayOf("00", "15", "30", "45")

        // Picking a start time also sets the end to one hour later with the same minutes, so 14:45
        // gives 15:45. The end date is left as it is.
        cardStartTime?.setOnClickListener {
            dialogHelper?.showPopUpDialogTimePicker(arrHour, arrMin, object: DialogHelper.DialogTimePickerListener {
                override fun onOKTimePicker(hour: Int, min: Int) {
                    initialStartTime?.set(Calendar.HOUR_OF_DAY, hour)
                    initialStartTime?.set(Calendar.MINUTE, min)
                    compareMinute(initialStartTime!!)
                    initialStartTime?.set(Calendar.HOUR_OF_DAY, hour)
                    initialStartTime?.set(Calendar.MINUTE, min)
                    labelStartTime?.text = timeFormat.format(initialStartTime?.time)

                    initialEndTime?.set(Calendar.HOUR_OF_DAY, hour + 1)
                    initialEndTime?.set(Calendar.MINUTE, min)
                    labelEndTime?.text = timeFormat.format(initialEndTime?.time)
                }
            })
        }
        // Only the end time changes here; the start time and both dates stay as they are.
        cardEndTime?.setOnClickListener {
            dialogHelper?.showPopUpDialogTimePicker(arrHour, arrMin, object: DialogHelper.DialogTimePickerListener {
                override fun onOKTimePicker(hour: Int, min: Int) {
                    initialEndTime?.set(Calendar.HOUR_OF_DAY, hour)
                    initialEndTime?.set(Calendar.MINUTE, min)
                    labelEndTime?.text = timeFormat.format(initialEndTime?.time)
                }
            })
        }

        btnSearch?.setOnClickListener {
                // A search runs only after the buildings have loaded, because buildingCheckbox is
                // still null before that.
                if (initialStartTime != null
                && initialEndDate != null && initialEndTime != null
                && buildingCheckbox != null) {

                // Calendar months start at zero, hence the +1: month index 2 is written as 03.
                // Date and time come from separate Calendars and are joined into one "yyyy-MM-dd
                // HH:mm" string.
                val startDateTime: String = String.format("%d-%02d-%02d %02d:%02d"
                    , initialStartDate!!.get(Calendar.YEAR), initialStartDate!!.get(Calendar.MONTH) + 1, initialStartDate!!.get(
                        Calendar.DAY_OF_MONTH), initialStartTime!!.get(Calendar.HOUR_OF_DAY), initialStartTime!!.get(Calendar.MINUTE))

                val endDateTime: String = String.format("%d-%02d-%02d %02d:%02d"
                    , initialEndDate!!.get(Calendar.YEAR), initialEndDate!!.get(Calendar.MONTH) + 1, initialEndDate!!.get(
                        Calendar.DAY_OF_MONTH), initialEndTime!!.get(Calendar.HOUR_OF_DAY), initialEndTime!!.get(Calendar.MINUTE))

                // Parsing back through fullFormat turns each string into the Date objects the
                // presenter expects.
                val startDateTimeFormat = fullFormat.parse(startDateTime)
                val endDateTimeFormat = fullFormat.parse(endDateTime)

                (context as Activity).runOnUiThread {

                    dialogHelper?.loadingDialog()

                    // The presenter receives the ticked buildings and whether reserved rooms
                    // should be included; onSearchReservationRoom later dismisses the loading
                    // dialog.
                    roomReservationSearchPresenter?.searchReservationRoom(startDateTimeFormat!!, endDateTimeFormat!!, buildingCheckbox!!, checkReserved!!.isChecked)
                }
            }
        }

        return root
    }

    /**
     * Rounds the minutes up to the next quarter hour in place and returns the same Calendar. 10:00
     * and 10:07 become 10:15, 10:15 stays, and 10:46 becomes 11:00. A lenient Calendar normalises
     * hour 24 to 00:00 of the next day.
     */
    private fun compareMinute(cal: Calendar): Calendar {
        val minute = cal.get(Calendar.MINUTE)
        when {
            minute <= 15 -> cal.set(Calendar.MINUTE, 15)
            minute <= 30 -> cal.set(Calendar.MINUTE, 30)
            minute <= 45 -> cal.set(Calendar.MINUTE, 45)
            else -> {
                cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + 1)
                cal.set(Calendar.MINUTE, 0)
            }
        }
        return cal
    }

    /**
     * Dismisses the loading dialog and adds one checkbox per building. With a theme, each box
     * starts ticked, its building is put in buildingCheckbox, and toggling it adds or removes that
     * building.
     */
    override fun onBuildingReservation(building: List<ADABuilding>) {
        (context as Activity).runOnUiThread {
            dialogHelper?.dismissDialog()

            val colorStates = arrayOf(intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked))
            val colors = intArrayOf(
                Color.parseColor("#FFFFFF"),
                Color.parseColor("#FFFFFF")
            )
            val csl = ColorStateList(colorStates, colors)

            if (building != null) {

                // A fresh list replaces any earlier one, so the selection always matches the
                // checkboxes created in this call.
                buildingCheckbox = ArrayList()
                for (b in building) {
                    val checkbox = CheckBox(context!!)
                    checkbox.text = b.buildingName

                    // Without a theme, a checkbox is still shown but starts unticked, has no
                    // listener, and its building never enters the search list.
                    if (theme != null) {
                        checkbox.setTextColor(Color.parseColor(theme?.tintColor))
                        checkbox.setButtonTintList(csl)
                        checkbox.isChecked = true

                        buildingCheckbox?.add(b)

                        checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                            if (isChecked) {
                                buildingCheckbox?.add(b)
                            } else {
                                // remove takes out the first element equal to b, so each untick
                                // removes one entry.
                                buildingCheckbox?.remove(b)
                            }
                        }
                    }

                    linearBuilding?.addView(checkbox)

                    FontHelper.setFontRegular(context!!, checkbox)
                }
            }
        }
    }

    /**
     * Shows the search results. Free rooms are grouped under building-name headers, and busy rooms
     * appear under one reserved-rooms header; an empty list hides its RecyclerView.
     */
    override fun onSearchReservationRoom(emptyRoom: List<ADAMeetingRoom>, busyRoom: List<ADAMeetingRoom>) {
        (context as Activity).runOnUiThread {
            dialogHelper?.dismissDialog()

            // The period is rebuilt from the current Calendars in the same way as the search
            // button does, and passed to both adapters.
            val startDateTime: String = String.format("%d-%02d-%02d %02d:%02d"
                , initialStartDate!!.get(Calendar.YEAR), initialStartDate!!.get(Calendar.MONTH) + 1, initialStartDate!!.get(
                    Calendar.DAY_OF_MONTH), initialStartTime!!.get(Calendar.HOUR_OF_DAY), initialStartTime!!.get(Calendar.MINUTE))

            val endDateTime: String = String.format("%d-%02d-%02d %02d:%02d"
                , initialEndDate!!.get(Calendar.YEAR), initialEndDate!!.get(Calendar.MONTH) + 1, initialEndDate!!.get(
                    Calendar.DAY_OF_MONTH), initialEndTime!!.get(Calendar.HOUR_OF_DAY), initialEndTime!!.get(Calendar.MINUTE))

            val startDateTimeFormat = fullFormat.parse(startDateTime)
            val endDateTimeFormat = fullFormat.parse(endDateTime)

            if ((emptyRoom != null) && (emptyRoom.isNotEmpty())) {
                // The list mixes String headers with ADAMeetingRoom items, so the adapters must
                // handle both types.
                val emptyFinalArray = ArrayList<Any>()
                var k: String? = null
                for (i in 0 until emptyRoom.size) {
                    if (k == null) {
                        k = emptyRoom[i]!!.building!!.buildingName
                        emptyFinalArray.add(emptyRoom[i]!!.building!!.buildingName)
                    } else {
                        // A header is added whenever the building name differs from the previous
                        // room's. Rooms in A, A, B give ["A", a1, a2, "B", b1], while A, B, A
                        // would repeat the "A" header.
                        if (k != emptyRoom[i]!!.building!!.buildingName) {
                            k = emptyRoom[i]!!.building!!.buildingName
                            emptyFinalArray.add(emptyRoom[i]!!.building!!.buildingName)
                        }
                    }
                    emptyFinalArray.add(emptyRoom[i]!!)
                }

                recyclerViewSearchEmpty?.setVisibility(View.VISIBLE)

                // use a linear layout manager
                mLayoutManager = LinearLayoutManager(context)

                recyclerViewSearchEmpty?.setHasFixedSize(true)
                recyclerViewSearchEmpty?.setLayoutManager(mLayoutManager)

                // The free-rooms adapter also receives this fragment, unlike the busy-rooms
                // adapter.
                mAdapter = RoomReservationSearchEmptyRoomsAdapter(context!!, this, emptyFinalArray, startDateTimeFormat!!, endDateTimeFormat!!, theme!!)

                // set adapter
                recyclerViewSearchEmpty?.setAdapter(mAdapter)

                recyclerViewSearchEmpty?.requestLayout()
            } else {
                recyclerViewSearchEmpty?.setVisibility(View.GONE)
            }

            if ((busyRoom != null) && (busyRoom.isNotEmpty())) {
                val busyFinalArray = ArrayList<Any>()
                // The busy list has a single localized header string, followed by every busy room
                // in the order received.
                busyFinalArray.add((context!!).getString(R.string.label_room_reservation_room_reserved))
                for (j in 0 until busyRoom.size) {
                    (context as Activity).runOnUiThread {
                        busyFinalArray.add(busyRoom[j]!!)
                    }
                }

                recyclerViewSearchBusy?.setVisibility(View.VISIBLE)

                // use a linear layout manager
                mLayoutManager = LinearLayoutManager(context)

                recyclerViewSearchBusy?.setHasFixedSize(true)
                recyclerViewSearchBusy?.setLayoutManager(mLayoutManager)

                mAdapter = RoomReservationSearchBusyRoomsAdapter(context!!, busyFinalArray, startDateTimeFormat!!, endDateTimeFormat!!, theme!!)

                // set adapter
                recyclerViewSearchBusy?.setAdapter(mAdapter)

                recyclerViewSearchBusy?.requestLayout()
            } else {
                recyclerViewSearchBusy?.setVisibility(View.GONE)
            }
        }
    }

    override fun onRoomReservationSearchException(e: Exception) {
        // The error is shown as a long toast with the exception's message.
        Toast.makeText(context, "Error: ${e?.message}", Toast.LENGTH_LONG).show()
    }

    /**
     * Result handling is left entirely to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
