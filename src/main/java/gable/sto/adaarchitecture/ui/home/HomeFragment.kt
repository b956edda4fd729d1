/*
 * Builds the home screen: a cover image, a time-of-day greeting, the next holiday, an ads row, a
 * horizontal row of chat bots with a QR code entry and quick-link features, and three news-feed
 * lists. onCreateView starts the work on background tasks. It reads the theme, creates a
 * HomePresenter with this fragment as its HomeListener and asks it for ads, chat groups and
 * news-feed categories, and also loads personal data and the next holiday through the ADA service.
 * Results come back through the HomeListener overrides, which post their view changes to the UI
 * thread and each turn off the pull-to-refresh indicator. onResume acts on pending QR code,
 * notification and room values kept on ADAApplication, and is called again once features first
 * arrive so those values can be matched.
 */
package gable.sto.adaarchitecture.ui.home

import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.contact.ContactFragment
import gable.sto.adaarchitecture.ui.contact.adapter.ContactFeatureAdapter
import gable.sto.adaarchitecture.ui.home.adapter.AdsAdapter
import gable.sto.adaarchitecture.ui.home.adapter.ChatEventAdapter
import gable.sto.adaarchitecture.ui.home.adapter.NewsFeedEventAdapter
import gable.sto.adaarchitecture.ui.home.adapter.NewsFeedNewsPDFAdapter
import gable.sto.adaarchitecture.ui.home.adapter.NewsFeedWhatGoingOnAdapter
import gable.sto.adaarchitecture.ui.home.holidays.AllHolidayFragment
import gable.sto.adaarchitecture.ui.room_reservation.RoomReservationTabsFragment
import gable.sto.adaarchitecture.ui.services.qrcode.QRCodeActivity
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.DateDifference
import gable.sto.adaarchitecture.utils.DateTimeUtil
import gable.sto.adaarchitecture.utils.DimensionHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adaarchitecture.utils.SharedPreferencesUtil
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAFeatureListener
import gable.sto.adacore.callback.ADAJSONCallback
import gable.sto.adacore.callback.ADAPersonalDataListener
import gable.sto.adacore.db.ADAAds
import gable.sto.adacore.db.ADAChatGroupEvent
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAFeature
import gable.sto.adacore.db.ADANewsfeedCategory
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage
import gable.sto.adacore.utils.PathUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * Implements HomeListener so a HomePresenter can hand ads, chat groups and news-feed categories
 * back to it; the ADA client, theme and fetched features stay on the fragment as state shared
 * between those callbacks and onResume.
 */
class HomeFragment : Fragment(), HomeListener {

    /**
     * Replaced by a new instance on every pull-to-refresh; the first one is built inside a
     * background task, so it stays null until that task runs.
     */
    private var homePresenter: HomePresenter? = null
    private var recyclerViewChatEvent: RecyclerView? = null
    private var tvAppName: TextView? = null
    private var tvHighlight: TextView? = null
    private var layoutAlpha: LinearLayout? = null
    /**
     * Holds whichever adapter was built last; each callback assigns it and at once sets it on one
     * RecyclerView, so it acts as a temporary and is not tied to any single list.
     */
    private lateinit var mAdapter: RecyclerView.Adapter<*>
    private lateinit var mLayoutManager: RecyclerView.LayoutManager
    private lateinit var mLayoutManagerHorizontal: RecyclerView.LayoutManager

    /**
     * The main features from the last getMainFeature success, null until the first one. onResume
     * searches it for a feature whose type matches a notification's type, and onChatGroupEvent
     * uses its null state to detect the first fill.
     */
    private var features: List<ADAFeature>? = null
    /**
     * The last feature of type roomReservation in the feature list; onResume needs it to open the
     * room reservation screen from a QR code and does nothing while it is null.
     */
    private var roomReserveFeature: ADAFeature? = null

    internal var ada: ADA? = null

    /**
     * Read on a background task in onCreateView; adapters and RoomReservationTabsFragment receive
     * it with !!, so they rely on it having been read first.
     */
    private var theme: ADAUserTheme? = null

    companion object {

        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_home, container, false)

        // The ADA client is built with the app's current language setting.
        val language = LanguageHelper.getApplicationLanguage(requireContext())
        ada = ADA(context, language)

        val pref = SharedPreferencesUtil(requireContext())

        // The cover URL saved after the last personal-data load lets the image show at once,
        // before the network call below finishes; with nothing saved, the bundled drawable is
        // shown instead.
        var recentCoverImage = pref.getString("recent_cover_image", null)

        if (recentCoverImage != null) {
            Glide.with(requireContext())
                .load(ada?.getGlideUrl(recentCoverImage))
                .into(view.findViewById(R.id.imageRecentCover))
        } else {
            (view.findViewById(R.id.imageRecentCover) as ImageView).setImageDrawable(resources.getDrawable(R.drawable.im_recent_cover))
        }

        // Runs off the main thread so getTheme and the presenter setup do not block the UI. The
        // theme is read before the presenter starts, so on this first load the callbacks that pass
        // theme!! to adapters find it set. context?.let skips the loads if the fragment has lost
        // its context by the time the task runs.
        AsyncTask.execute {
            if (context != null || this.theme != null) {
                this.theme = ada?.getTheme()

                context?.let {
                    homePresenter = HomePresenter(requireContext(), this)
                    homePresenter?.getAdvertise()
                    homePresenter?.getAllChatGroup()
                    homePresenter?.getNewsFeedCategory()
                }
            }
        }

        val homeFragment = this

        // The indicator is shown from the start and turned off by onAdvertise, processChatEvent
        // and onNewsFeedCategory, so the first of those to finish hides it.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_home)?.isRefreshing = true
        // A refresh builds a fresh presenter and repeats the three presenter loads; the theme,
        // personal data and holiday are not loaded again.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_home)?.setOnRefreshListener {
            context?.let {
                homePresenter = HomePresenter(requireContext(), homeFragment)
                homePresenter?.getAdvertise()
                homePresenter?.getAllChatGroup()
                homePresenter?.getNewsFeedCategory()
            }
        }

        tvAppName = view.findViewById(R.id.tvAppName)
        tvHighlight = view.findViewById(R.id.tvNameTypeHighlight)

        layoutAlpha = view.findViewById(R.id.layoutAlphaHome)

        // The highlight label stays hidden until onAdvertise receives at least one ad.
        tvHighlight?.visibility = View.GONE

        val params: ViewGroup.LayoutParams? = layoutAlpha?.layoutParams
        // Sets the area to half the screen height using integer arithmetic: a 1920 px screen gives
        // 1920 * 50 / 100 = 960, and 1921 also gives 960 because the division truncates. The
        // context must be a MainActivity here.
        params?.height = DimensionHelper.getHeightOfScreen(context as MainActivity).toInt() * 50 / 100

        recyclerViewChatEvent = view.findViewById(R.id.my_recycler_view_chat_event)

        // A second background task loads personal data and the next holiday and picks the
        // greeting; view changes made directly in this task are posted with runOnUiThread.
        AsyncTask.execute {

            // get personal data
            ada?.service?.getPersonalData(object : ADAPersonalDataListener {
                override fun onSuccess(user: ADAContactUser?) {

                    // A successful load replaces the cover and saves its URL under the same key
                    // read above, so the next start shows it without waiting; a null user leaves
                    // the cached or bundled image in place.
                    if (user != null) {
                        context?.let {
                            Glide.with(requireContext())
                                .load(ada?.getGlideUrl(user.recentCoverImage))
                                .into(view.findViewById(R.id.imageRecentCover))

                            val pref = SharedPreferencesUtil(requireContext())
                            pref.saveValue("recent_cover_image", user.recentCoverImage)
                        }
                    }
                }

                // Failures are ignored, which keeps whatever cover is already shown.
                override fun onException(ex: Exception?) {
                }

            })

            // The bold fonts and the holidays link are set up inside runOnUiThread because this
            // block runs on the background task.
            activity?.runOnUiThread {

                context?.let {
                    FontHelper.setFontBold(context, requireView().findViewById(R.id.tvWelcome), requireView().findViewById(R.id.tvAllHolidays))

                    requireView().findViewById<TextView>(R.id.tvAllHolidays).setOnClickListener {
                        showAllHolidays()
                    }
                }
            }

            // Picks the greeting from the local hour: 5 to 11 gives morning, 12 to 16 afternoon,
            // and every other hour, such as 17 or 4, gives evening.
            val c = Calendar.getInstance()
            val hrs = c.get(Calendar.HOUR_OF_DAY)

            if (hrs in 5..11) {
                activity?.runOnUiThread {
                    if (requireView().findViewById<TextView>(R.id.tvWelcome) != null) {
                        requireView().findViewById<TextView>(R.id.tvWelcome).text = getString(R.string.label_morning)
                    }
                }
            } else if (hrs in 12..16) {
                activity?.runOnUiThread {
                    if (requireView().findViewById<TextView>(R.id.tvWelcome) != null) {
                        requireView().findViewById<TextView>(R.id.tvWelcome).text = getString(R.string.label_afternoon)
                    }
                }
            } else {
                activity?.runOnUiThread {
                    if (requireView().findViewById<TextView>(R.id.tvWelcome) != null) {
                        requireView().findViewById<TextView>(R.id.tvWelcome).text = getString(R.string.label_evening)
                    }
                }
            }

            // Expects a JSON object with a true result flag and a data object holding holiday_date
            // as dd/MM/yyyy and holiday_name; if any of these is missing, the holiday text is not
            // set.
            ada?.service?.getNextHoliday(object : ADAJSONCallback {
                override fun onSuccess(json: JSONObject?) {
                    try {
                        if (json != null) {
                            if (json.has("result")) {
                                val result = json.getBoolean("result")
                                if (result) {

                                    var data: JSONObject? = null
                                    if (json.has("data")) {
                                        data = json.getJSONObject("data")
                                    }

                                    var holidayDate: String? = null
                                    var holidayName: String? = null

                                    if (data != null) {
                                        if (data.has("holiday_date")) {
                                            holidayDate = data.getString("holiday_date")
                                        }

                                        if (data.has("holiday_name")) {
                                            holidayName = data.getString("holiday_name")
                                        }

                                        // Weekday and month names are rendered in Thai when the
                                        // app language is Thai, otherwise with the English locale.
                                        var locale = Locale("en", "EN")
                                        if (context?.let { LanguageHelper.getApplicationLanguage(it) } == ADALanguage.THAI) {
                                            locale = Locale("th", "TH")
                                        }

                                        if (holidayDate != null && holidayName != null) {
                                            val format = SimpleDateFormat("dd/MM/yyyy", locale)
                                            val dateHoliday = format.parse(holidayDate)

                                            val calHoliday = Calendar.getInstance()
                                            calHoliday.setTime(dateHoliday)

                                            // Formatting now and parsing it back drops the time of
                                            // day, so both dates passed to printDifference fall at
                                            // midnight.
                                            val dateNow = format.parse(format.format(Date()))

                                            val diff: DateDifference = DateTimeUtil.printDifference(dateNow, dateHoliday)
                                            Log.d("POM", diff.days.toString() + ", " + diff.hours + ", " + diff.minutes)

                                            // Thai text puts the day of month before the month name, English after it
                                            if (context?.let { LanguageHelper.getApplicationLanguage(it) } == ADALanguage.THAI) {
                                                // The branch is chosen by diff.days: 2 takes
                                                // label_holiday_next, with "2" as its second
                                                // argument, while 0 or below takes
                                                // label_holiday_today, which gets the same arguments
                                                // without the count.
                                                if (diff.days > 0) {
                                                    if (requireView().findViewById<TextView>(R.id.tvHoliday) != null) {
                                                        requireView().findViewById<TextView>(R.id.tvHoliday).text = String.format(getString(R.string.label_holiday_next), holidayName, diff.days.toString(), calHoliday.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale), calHoliday.get(Calendar.DAY_OF_MONTH).toString(), calHoliday.getDisplayName(Calendar.MONTH, Calendar.LONG, locale))
                                                    }
                                                } else {
                                                    if (requireView().findViewById<TextView>(R.id.tvHoliday) != null) {
                                                        requireView().findViewById<TextView>(R.id.tvHoliday).text = String.format(getString(R.string.label_holiday_today), holidayName, calHoliday.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale), calHoliday.get(Calendar.DAY_OF_MONTH).toString(), calHoliday.getDisplayName(Calendar.MONTH, Calendar.LONG, locale))
                                                    }
                                                }
                                            } else {
                                                if (diff.days > 0) {
                                                    if (requireView().findViewById<TextView>(R.id.tvHoliday) != null) {
                                                        requireView().findViewById<TextView>(R.id.tvHoliday).text = String.format(getString(R.string.label_holiday_next), holidayName, diff.days.toString(), calHoliday.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale), calHoliday.getDisplayName(Calendar.MONTH, Calendar.LONG, locale), calHoliday.get(Calendar.DAY_OF_MONTH).toString())
                                                    }
                                                } else {
                                                    if (requireView().findViewById<TextView>(R.id.tvHoliday) != null) {
                                                        requireView().findViewById<TextView>(R.id.tvHoliday).text = String.format(getString(R.string.label_holiday_today), holidayName, calHoliday.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale), calHoliday.getDisplayName(Calendar.MONTH, Calendar.LONG, locale), calHoliday.get(Calendar.DAY_OF_MONTH).toString())
                                                    }
                                                }
                                            }
                                        }

                                        // The regular font is applied even when the date or name
                                        // was missing and the text was left unset.
                                        if (context != null) {
                                            FontHelper.setFontRegular(context, requireView().findViewById(R.id.tvHoliday))
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // JSON or date-parse errors are printed and leave the holiday text unset.
                        e.printStackTrace()
                    }
                }

                override fun onException(ex: Exception?) {
                }

            })
        }

        // tvHighlight gets the bold font here even while hidden, so it is ready when onAdvertise
        // shows it.
        FontHelper.setFontBold(context, tvAppName, tvHighlight)

        return view
    }

    /**
     * Opens the full holiday list by adding AllHolidayFragment through MainActivity, which the
     * context must be.
     */
    private fun showAllHolidays() {

        val newFragment: Fragment =
            AllHolidayFragment()
        (context as MainActivity).addFragment(newFragment)
    }

    /**
     * Called by the presenter with the ads. Work happens only while the fragment has a context,
     * and all view changes are posted to the UI thread. An empty list hides the highlight label
     * but still installs an adapter with no items.
     */
    override fun onAdvertise(list: List<ADAAds>) {

        context?.let {
            activity?.runOnUiThread {

                if (list != null) {
                    if (list.isNotEmpty()) {
                        tvHighlight?.visibility = View.VISIBLE
                    } else {
                        tvHighlight?.visibility = View.GONE
                    }
                } else {
                    tvHighlight?.visibility = View.GONE
                }

                view?.findViewById<SwipeRefreshLayout>(R.id.swipe_home)?.isRefreshing = false

                // The ads row gets its own new horizontal manager, since a LayoutManager can serve
                // only one RecyclerView at a time.
                mLayoutManagerHorizontal = LinearLayoutManager(
                    context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )

                // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own
                // size.
                requireView().findViewById<RecyclerView>(R.id.my_recycler_view_ads)
                    ?.setHasFixedSize(true)
                requireView().findViewById<RecyclerView>(R.id.my_recycler_view_ads)
                    ?.setLayoutManager(mLayoutManagerHorizontal)
                context?.let {
                    mAdapter = AdsAdapter(it, list!!)
                }
                requireView().findViewById<RecyclerView>(R.id.my_recycler_view_ads)
                    ?.setAdapter(mAdapter)
                requireView().findViewById<RecyclerView>(R.id.my_recycler_view_ads)
                    ?.requestLayout()
            }
        }
    }

    /**
     * Builds the chat row in a fixed order: chat group events with a non-empty botURL, then one
     * built-in QR Code entry, then each main feature whose quickLink is 1. For example, two events
     * where one has an empty botURL, plus feature A with quickLink 1 and feature B with quickLink
     * 0, give the row [event, QR Code, A].
     */
    override fun onChatGroupEvent(list: List<ADAChatGroupEvent>) {

        Log.d("POM", "onChatGroupEvent " + context + " " + list?.size)
        context?.let {
            val listEvent = arrayListOf<ADAChatGroupEvent>()

            for (event in list!!) {
                if (event.botURL != null && event.botURL != "") {
                    listEvent.add(event)
                }
            }

            // The QR code entry is a synthetic event whose feature has type qrcode and an empty
            // icon; it goes into the same list that ChatEventAdapter receives.
            val qrCode = ADAChatGroupEvent()
            qrCode.feature = ADAFeature()
            qrCode.feature?.type = "qrcode"
            qrCode.feature?.name = "QR Code"
            qrCode.feature?.nameTH = "QR Code"
            qrCode.feature?.icon = ""
            listEvent.add(qrCode)

            // webChatHost starts at the base URL and is replaced by the url of a chat-type feature
            // when that url is non-empty; if several chat features have one, the last in the list
            // wins.
            ADAApplication.webChatHost = PathUtils.BASE_URL

            ada?.service?.getMainFeature(object: ADAFeatureListener {
                // Cached features are ignored; only onSuccess builds the row.
                override fun onCache(list: MutableList<ADAFeature>?) {
                }

                override fun onSuccess(list: MutableList<ADAFeature>?) {

                    // With no feature list, the row still shows the bot events and the QR code
                    // entry.
                    if (list == null) {
                        processChatEvent(listEvent)
                        return
                    }

                    // Captured before features is overwritten, so it is true only on the first
                    // successful load.
                    val firstFill = features == null
                    features = list

                    for (feature in list) {

                        if (feature.type == "roomReservation") {
                            roomReserveFeature = feature
                        }

                        if (feature.type == "chat") {
                            if (feature.url != null && feature.url != "") {
                                ADAApplication.webChatHost = feature.url
                                Log.d("POM", "webChatHost " + ADAApplication.webChatHost)
                            }
                        }

                        if (feature.quickLink == 1) {
                            val event = ADAChatGroupEvent()
                            event.feature = feature

                            listEvent.add(event)
                        }
                    }

                    processChatEvent(listEvent)

                    // onResume is called again once features and roomReserveFeature are first filled,
                    // so a pending notification or room QR code can be handled. An onResume that ran
                    // before this point had nothing to match against. Later loads (the cached bot
                    // rooms, then the fresh ones) do not hand the same message over again.
                    if (firstFill && (ADAApplication.messageJSON != null || ADAApplication.qrCodeForSearchRoom != -1 || ADAApplication.qrCodeForBooking != -1)) {
                        onResume()
                    }
                }

                // Only the stack trace is printed; processChatEvent is not called, so the chat row
                // is left as it was.
                override fun onException(ex: java.lang.Exception?) {
                    ex?.printStackTrace()
                }

            })

        }
    }

    /**
     * Pending actions are read from fields on ADAApplication. A QR code result takes precedence
     * over a notification message. The room QR values are checked afterwards in either case, and a
     * value of -1 in each means nothing is pending.
     */
    override fun onResume() {
        super.onResume()

        // Handle a pending QR code result or notification message
        if (ADAApplication.openQRCodeResult != null) {

            (context as MainActivity).runOnUiThread {
                // The result is handled and then cleared, so a later onResume does not process it
                // again.
                QRCodeActivity.doProcessQRCodeResult(context as MainActivity, ADAApplication.openQRCodeResult, false)
                ADAApplication.openQRCodeResult = null
            }

        } else if (ADAApplication.messageJSON != null) {

            // messageJSON is a JSON string with a type field. The type message opens
            // ContactFragment, and any other type launches the first feature in features with that
            // type, passing theme with !!.
            val data = JSONObject(ADAApplication.messageJSON!!)

            if (data.has("type")) {
                val type = data.getString("type")

                if (type == "message") {
                    val newFragment = ContactFragment.newInstance()
                    (context as MainActivity).addFragment(newFragment)
                } else {
                    if (features != null) {
                        for (feature in features!!) {
                            if (feature.type == type) {

                                ContactFeatureAdapter.launchFeatureByType(requireContext(), feature, theme!!)
                                break
                            }
                        }
                    }
                }
            }

        }

        // A room search QR code takes precedence over a booking one. Both open
        // RoomReservationTabsFragment titled with the room reservation feature's Thai or English
        // name, and nothing opens while that feature is unknown.
        if (ADAApplication.qrCodeForSearchRoom != -1) {

            if (roomReserveFeature != null) {

                var label = ""
                requireContext().let {
                    label = if (LanguageHelper.getApplicationLanguage(it) == ADALanguage.THAI) {
                        roomReserveFeature?.nameTH!!
                    } else {
                        roomReserveFeature?.name!!
                    }
                }

                val fragment2 = RoomReservationTabsFragment.newInstance(label, theme!!)

                (getContext() as MainActivity).addFragment(fragment2)
            }
        } else if (ADAApplication.qrCodeForBooking != -1) {

            if (roomReserveFeature != null) {

                var label = ""
                requireContext().let {
                    label = if (LanguageHelper.isThaiLanguage(it)) {
                        roomReserveFeature?.nameTH!!
                    } else {
                        roomReserveFeature?.name!!
                    }
                }

                val fragment2 = RoomReservationTabsFragment.newInstance(label, theme!!)

                (getContext() as MainActivity).addFragment(fragment2)
            }
        }
    }

    /**
     * Installs the chat row with a new horizontal manager and a ChatEventAdapter, and turns off
     * the refresh indicator; everything is posted to the UI thread, so it can be called from
     * getMainFeature's callback.
     */
    fun processChatEvent(chatEvent: ArrayList<ADAChatGroupEvent>) {

        activity?.runOnUiThread {

            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_home)?.isRefreshing = false

            mLayoutManagerHorizontal = LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )

            recyclerViewChatEvent?.setHasFixedSize(true)
            recyclerViewChatEvent?.setLayoutManager(mLayoutManagerHorizontal)

            mAdapter = ChatEventAdapter(this.requireContext(), chatEvent, theme)

            recyclerViewChatEvent?.setAdapter(mAdapter)
            recyclerViewChatEvent?.requestLayout()
        }
    }

    /**
     * Sorts categories by catType into lists for news with image, PDF and event calendar;
     * categories of any other type are dropped. For example, [PDF, NEWS_WITH_IMAGE, PDF] gives one
     * news item, two PDFs and no events.
     */
    override fun onNewsFeedCategory(list: List<ADANewsfeedCategory>) {

        context?.let {
            val listNews = arrayListOf<ADANewsfeedCategory>()
            val listPDFs = arrayListOf<ADANewsfeedCategory>()
            val listEvents = arrayListOf<ADANewsfeedCategory>()

            // Each entry is added once, to the list of its type. A null list throws here.
            for (feed in list!!) {
                if (feed.catType == ADANewsfeedCategory.TYPE.NEWS_WITH_IMAGE) {
                    listNews.add(feed)
                }

                if (feed.catType == ADANewsfeedCategory.TYPE.PDF) {
                    listPDFs.add(feed)
                }

                if (feed.catType == ADANewsfeedCategory.TYPE.EVENT_CALENDAR) {
                    listEvents.add(feed)
                }
            }

            activity?.runOnUiThread {

                view?.findViewById<SwipeRefreshLayout>(R.id.swipe_home)?.isRefreshing = false

                // Each of the three vertical lists gets its own new LinearLayoutManager, because a
                // LayoutManager can belong to only one RecyclerView at a time.
                mLayoutManager = LinearLayoutManager(context)

                requireView().findViewById<RecyclerView>(R.id.my_recycler_view_what_going_on)
                    ?.setHasFixedSize(true)
                requireView().findViewById<RecyclerView>(R.id.my_recycler_view_what_going_on)
                    ?.setLayoutManager(mLayoutManager)
                context?.let {
                    // Each news adapter receives theme with !!, so this relies on the theme read
                    // in onCreateView having finished.
                    mAdapter = NewsFeedWhatGoingOnAdapter(it, listNews, theme!!)
                }
                requireView().findViewById<RecyclerView>(R.id.my_recycler_view_what_going_on)
                    ?.setAdapter(mAdapter)
                requireView().findViewById<RecyclerView>(R.id.my_recycler_view_what_going_on)
                    ?.requestLayout()

                mLayoutManager = LinearLayoutManager(context)

                requireView().findViewById<RecyclerView>(R.id.my_recycler_view_news_pdf)
                    ?.setHasFixedSize(true)
                requireView().findViewById<RecyclerView>(R.id.my_recycler_view_news_pdf)
                    ?.setLayoutManager(mLayoutManager)
                context?.let {
                    mAdapter = NewsFeedNewsPDFAdapter(it, listPDFs, theme!!)
                }
                requireView().findViewById<RecyclerView>(R.id.my_recycler_view_news_pdf)
                    ?.setAdapter(mAdapter)
                requireView().findViewById<RecyclerView>(R.id.my_recycler_view_news_pdf)
                    ?.requestLayout()

                mLayoutManager = LinearLayoutManager(context)

                requireView().findViewById<RecyclerView>(R.id.my_recycler_view_event)
                    ?.setHasFixedSize(true)
                requireView().findViewById<RecyclerView>(R.id.my_recycler_view_event)
                    ?.setLayoutManager(mLayoutManager)
                context?.let {
                    mAdapter = NewsFeedEventAdapter(it, listEvents, theme!!)
                }
                requireView().findViewById<RecyclerView>(R.id.my_recycler_view_event)
                    ?.setAdapter(mAdapter)
                requireView().findViewById<RecyclerView>(R.id.my_recycler_view_event)
                    ?.requestLayout()
            }
        }
    }

    /**
     * Presenter failures are only logged under the tag Exception Home, and an exception without a
     * message logs nothing; the refresh indicator is not changed here.
     */
    override fun onException(exception: Exception) {
        exception?.message?.let { Log.d("Exception Home", it) }
    }
}
