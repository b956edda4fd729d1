/*
 * Shows the events of one news-feed category as a month calendar with a list underneath.
 * onCreateView reads the category from the arguments, configures the calendar and requests the
 * current month's events, while the user theme is loaded in the background. Every day tap or month
 * scroll calls loadEvents, which turns the date into a "yyyy-MM" month key and requests that
 * month; cached and fresh results both go to setEvent. While the theme is still null, setEvent
 * parks the events in pendingEvents, and the theme loader draws them once the colours are known.
 */
package gable.sto.adaarchitecture.ui.home.subevent

import android.app.Activity
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.sundeepk.compactcalendarview.CompactCalendarView
import com.github.sundeepk.compactcalendarview.domain.Event
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.home.subevent.adapter.FullAllEventAdapter
import gable.sto.adaarchitecture.utils.DimensionHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADANewsfeedListener
import gable.sto.adacore.db.ADANewsfeed
import gable.sto.adacore.db.ADANewsfeedCategory
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage
import gable.sto.adacore.utils.ADATrackScreen
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class FullAllEventFragment : Fragment() {
    /**
     * Category whose events are shown, read from the "news" argument. loadEvents dereferences it
     * with !!, so the fragment needs that argument before onCreateView runs.
     */
    private var news: ADANewsfeedCategory? = null
    private var recyclerViewFullAllEvent: RecyclerView? = null
    private lateinit var mLayoutManager: RecyclerView.LayoutManager
    private var mAdapter: RecyclerView.Adapter<*>? = null
    private var spfHeaderMonthAllEvent: SimpleDateFormat? = null
    private var tvHeaderMonthAllEvent: TextView? = null
    private var theme: ADAUserTheme? = null
    /**
     * Latest event list that arrived before the theme. Only the most recent one is kept, and it is
     * cleared once drawn.
     */
    private var pendingEvents: MutableList<ADANewsfeed>? = null
    private var ada: ADA? = null

    private var tvNoAllEvent: TextView? = null
    private var calendarView: CompactCalendarView? = null

    companion object {
        fun newInstance(): FullAllEventFragment {
            return FullAllEventFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_full_all_event, container, false)


        this.ada = ADA(
            context!!,
            LanguageHelper.getApplicationLanguage(context!!)
        )

        this.ada?.service?.let {
            it.trackScreenName(getString(R.string.global_tracker), ADATrackScreen.NEWS_FEED_SCREEN)
        }

        if (this.arguments != null) {
            if (this.arguments?.containsKey("news") == true) {
                this.news =
                    this.arguments?.getSerializable("news") as ADANewsfeedCategory
            }
        }

        this.tvHeaderMonthAllEvent = view?.findViewById(R.id.tvHeaderMonthAllEvent)
        this.calendarView = view?.findViewById(R.id.calendarViewAllEvent)
        this.recyclerViewFullAllEvent = view.findViewById(R.id.recycler_view_full_all_event)
        this.tvNoAllEvent = view.findViewById(R.id.tvNoAllEvent)

        //Calendar takes a third of the screen height
        this.calendarView?.layoutParams?.height =
            (DimensionHelper.getHeightOfScreen(context!! as MainActivity).toInt() * 33) / 100

        // The theme is read off the main thread; the views below are then tinted on the main
        // thread.
        AsyncTask.execute {
            // Stops only if both the context is gone and no theme is set; otherwise it goes on and
            // reads the theme.
            if (this.context == null && this.theme == null) return@execute

            // A null theme ends the loader, leaving the views untinted and any pendingEvents
            // undrawn.
            val loadedTheme = this.ada?.theme ?: return@execute

            activity?.runOnUiThread {
                // The field is set on the main thread, the same thread on which setEvent checks
                // it, so a list cannot slip in between that check and the flush below.
                this.theme = loadedTheme

                // Apply theme colors to action bar and calendar
                view.findViewById<ImageView>(R.id.abIconLeft).setColorFilter(
                    Color.parseColor(
                        this.theme?.bgColor
                    )
                )
                view.findViewById<ImageView>(R.id.abIconRight)
                    .setColorFilter(Color.parseColor(this.theme?.bgColor))
                view.findViewById<TextView>(R.id.abTitle)
                    .setTextColor(Color.parseColor(this.theme?.bgColor))
                this.calendarView?.setCurrentDayBackgroundColor(Color.parseColor(this.theme?.bgColor))
                this.calendarView?.setCurrentDayTextColor(Color.parseColor(this.theme?.tintColor))
                this.calendarView?.setCurrentSelectedDayBackgroundColor(
                    Color.parseColor(
                        this.theme?.bgColor
                    )
                )
                this.tvHeaderMonthAllEvent?.setTextColor(Color.parseColor(this.theme?.bgColor))

                // Cleared before setEvent, so that call, now seeing a theme, draws the events
                // instead of parking them again.
                pendingEvents?.let {
                    pendingEvents = null
                    setEvent(it)
                }
            }
        }

        // Set Action Bar
        view.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            activity?.onBackPressed()
        }
        // Uses the category's Thai name when the app language is Thai and its English name for
        // every other language.
        view.findViewById<TextView>(R.id.abTitle).text =
            if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI) this.news?.catNameTH else this.news?.catName
        view.findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE

        // Value for get event
        val currentDate = Date()

        // get header date by current month
        this.spfHeaderMonthAllEvent = SimpleDateFormat(
            "MMMM yyyy",
            if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI) Locale("th") else Locale(
                "en"
            )
        ).apply {
            // GMT+07:00 is fixed here, in loadEvents and in the calendar, so the header, the
            // requested month and the grid agree on where a month starts whatever the device time
            // zone is.
            timeZone = TimeZone.getTimeZone("GMT+07:00")
        }
        this.tvHeaderMonthAllEvent?.text = spfHeaderMonthAllEvent?.format(currentDate)

        // Get all event
        loadEvents(currentDate)

        // Calendar
        with(this.calendarView) {
            // First day of week are set as Sunday
            this?.setFirstDayOfWeek(1)
            // Set background color
            this?.setBackgroundColor(Color.WHITE)
            // Show days of adjacent months
            this?.displayOtherMonthDays(true)
            // Allow scrolling between months
            this?.shouldScrollMonth(true)
            // Set language mode
            this?.setLocale(
                TimeZone.getTimeZone("GMT+07:00"),
                if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI) Locale(
                    "th"
                ) else Locale("en")
            )
        }

        this.calendarView?.setListener(object : CompactCalendarView.CompactCalendarViewListener {
            // Any day of a month yields the same "yyyy-MM" key, so tapping days inside one month
            // re-requests that whole month rather than a single day.
            override fun onDayClick(dateClicked: Date) {
                val currentDate = dateClicked
                loadEvents(currentDate)
            }


            // Receives the first day of the month scrolled to; both the header and the events
            // follow it.
            override fun onMonthScroll(firstDayOfNewMonth: Date) {

                tvHeaderMonthAllEvent?.text = spfHeaderMonthAllEvent?.format(firstDayOfNewMonth)
                loadEvents(firstDayOfNewMonth)
            }

        })

        FontHelper.setFontBold(
            context,
            view.findViewById(R.id.abTitle),
            this.tvHeaderMonthAllEvent
        )
        FontHelper.setFontRegular(context, this.tvNoAllEvent)

        return view
    }


    /**
     * Posts to the main thread and requests the month that holds date as seen in GMT+07:00. For
     * example, 18:00 UTC on a month's last day is 01:00 on the next month's first day there, so
     * the next month's key is sent.
     */
    private fun loadEvents(date: Date) {
        (context as Activity).runOnUiThread {

            // This pattern uses GMT+07:00, like the header and the calendar, to decide the month.
            val month = SimpleDateFormat("yyyy-MM").apply {
                timeZone = TimeZone.getTimeZone("GMT+07:00")
            }.format(date)

            this.ada?.service?.getNewsfeedList(
                this.news!!,
                month,
                false,
                object : ADANewsfeedListener {
                    // Both the cached and the fresh list go through setEvent, so the screen may be
                    // drawn twice: first from cache, then replaced by the onSuccess list.
                    override fun onCache(ltEvent: MutableList<ADANewsfeed>?) {
                        setEvent(ltEvent!!)
                    }

                    override fun onSuccess(ltEvent: MutableList<ADANewsfeed>?) {
                        setEvent(ltEvent!!)
                    }

                    // Errors only show a toast; the calendar and list keep whatever was drawn
                    // before.
                    override fun onException(ex: java.lang.Exception?) {
                        Toast.makeText(this@FullAllEventFragment.context, "Error: ${ex?.message}", Toast.LENGTH_LONG).show()
                    }
                },
                false
            )
        }
    }

    /**
     * Can be called from any thread because the work is posted to the main thread; nothing happens
     * when the context is not an Activity.
     */
    fun setEvent(ltEvent: MutableList<ADANewsfeed>) {
        (context as? Activity)?.runOnUiThread {
            // Events that arrive before the theme is loaded are drawn once it is.
            if (this.theme == null) {
                pendingEvents = ltEvent
                return@runOnUiThread
            }
            // Each call replaces all calendar markers, so markers from an earlier month do not
            // linger.
            this.calendarView?.removeAllEvents()
            val listEvent = mutableListOf<Event>()

            for (i in ltEvent.indices) {
                val event = ltEvent[i]
                // dateFrom must start with yyyy-MM-dd. It is parsed in the device's default time
                // zone, and an unparseable value makes parse throw ParseException.
                val date: Date? =
                    SimpleDateFormat("yyyy-MM-dd").parse(event.dateFrom)
                // Each event becomes a marker in the theme's bgColor at its date's millisecond
                // time, with the Date kept as the marker's data.
                listEvent.add(
                    Event(
                        Color.parseColor(this.theme?.bgColor),
                        date!!.time,
                        date
                    )
                )
            }
            this.calendarView?.addEvents(listEvent)

            if (ltEvent.size > 0) {
                this.recyclerViewFullAllEvent?.visibility = View.VISIBLE
                this.tvNoAllEvent?.visibility = View.GONE

                // A new layout manager and adapter are created on every call, so the list always
                // shows exactly the latest ltEvent.
                mLayoutManager = LinearLayoutManager(context)
                this.recyclerViewFullAllEvent?.setHasFixedSize(true)
                this.recyclerViewFullAllEvent?.layoutManager = mLayoutManager

                mAdapter = FullAllEventAdapter(context!!, ltEvent, theme!!)
                this.recyclerViewFullAllEvent?.adapter = mAdapter
                this.recyclerViewFullAllEvent?.requestLayout()

            } else {
                // An empty list hides the RecyclerView and shows the no-event text instead.
                this.recyclerViewFullAllEvent?.visibility = View.GONE
                this.tvNoAllEvent?.visibility = View.VISIBLE
            }
        }
    }
}
