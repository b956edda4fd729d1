/*
 * Builds a room reservation screen with four tabs. The layout holds four header TextViews and four
 * FragmentContainerViews, and one container is shown at a time. onCreateView gives each header a
 * stroked GradientDrawable in the theme's bgColor and a click handler. Each handler calls
 * clearTabs to make every header white with themed text, then fills its own header with the theme
 * colour and shows its own container while hiding the other three. onActivityCreated selects the
 * by-date tab first, and onResume may then switch to the by-room or your-reservation tab, based on
 * counters held in ADAApplication.
 */
package gable.sto.adaarchitecture.ui.room_reservation

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adacore.db.ADAUserTheme

class RoomReservationTabsFragment : Fragment() {

    /**
     * This is set only by newInstance. onCreateView checks isInitialized, so an instance made any
     * other way keeps the layout's default title instead of throwing.
     */
    lateinit var title: String
    /**
     * Corner radius in pixels, used only for the rounded outer corners of the first and last tabs.
     */
    private val radiusTabs = 20.0f
    /**
     * Starts from the app-wide theme; newInstance replaces both this field and the global value.
     */
    var theme: ADAUserTheme = ADAApplication.applicationTheme

    companion object {
        @JvmStatic
        fun newInstance(
            title: String,
            theme: ADAUserTheme
        ): RoomReservationTabsFragment {
            val f = RoomReservationTabsFragment()
            f.title = title
            f.theme = theme
            // Storing the theme globally means any later instance made without newInstance starts
            // with this same theme.
            ADAApplication.applicationTheme = theme
            return f
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_room_reservation_tabs, container, false)

        // All header and tab styling below runs only when the inflated layout contains abTitle.
        if (rootView.findViewById<View>(R.id.abTitle) != null) {
            if (this::title.isInitialized) {
                rootView.findViewById<TextView>(R.id.abTitle).text = title
            }
            rootView.findViewById<TextView>(R.id.abTitle).setTextColor(Color.BLACK)
            rootView.findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE
            rootView.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
                activity?.onBackPressed()
            }

            //Style Tabs
            rootView.findViewById<TextView>(R.id.tvByDate).setTextColor(Color.parseColor(theme.bgColor))
            rootView.findViewById<TextView>(R.id.tvByRoom).setTextColor(Color.parseColor(theme.bgColor))
            rootView.findViewById<TextView>(R.id.tvYourReservation).setTextColor(Color.parseColor(theme.bgColor))
            val backgroundTabLeft = GradientDrawable()
            backgroundTabLeft.setStroke(2, Color.parseColor(theme.bgColor))
            // cornerRadii holds four x,y pairs, clockwise from top-left: 20,20 then 0,0 then 0,0
            // then 20,20. This rounds only the left side of the by-date tab.
            backgroundTabLeft.cornerRadii = floatArrayOf(
                radiusTabs, radiusTabs, 0f, 0f,
                0f, 0f, radiusTabs, radiusTabs
            )
            rootView.findViewById<TextView>(R.id.tvByDate).background = backgroundTabLeft
            rootView.findViewById<TextView>(R.id.tvByDate).setOnClickListener {
                onTabLeftClicked()
            }

            // The centre and schedule tabs get a stroke only, with square corners, so the row
            // reads as one segmented strip.
            val backgroundTabCenter = GradientDrawable()
            backgroundTabCenter.setStroke(2, Color.parseColor(theme.bgColor))
            rootView.findViewById<TextView>(R.id.tvByRoom).background = backgroundTabCenter
            rootView.findViewById<TextView>(R.id.tvByRoom).setOnClickListener {
                onTabCenterClicked()
            }
            val backgroundTabSchedule = GradientDrawable()
            backgroundTabSchedule.setStroke(2, Color.parseColor(theme.bgColor))
            rootView.findViewById<TextView>(R.id.tvSchedule).background = backgroundTabSchedule
            rootView.findViewById<TextView>(R.id.tvSchedule).setOnClickListener {
                onTabScheduleClicked()
            }
            val backgroundTabRight = GradientDrawable()
            backgroundTabRight.setStroke(2, Color.parseColor(theme.bgColor))
            // This mirrors the left tab: top-left 0, top-right 20, bottom-right 20, bottom-left 0.
            // It rounds only the right side.
            backgroundTabRight.cornerRadii = floatArrayOf(
                0f, 0f, radiusTabs, radiusTabs, radiusTabs, radiusTabs, 0f, 0f
            )
            rootView.findViewById<TextView>(R.id.tvYourReservation).background = backgroundTabRight
            rootView.findViewById<TextView>(R.id.tvYourReservation).setOnClickListener {
                onTabRightClicked()
            }
        }

        return rootView
    }

    /**
     * onResume runs after onActivityCreated, so these checks override the default by-date tab. If
     * both counters are positive, the search-room counter wins. Neither counter is reset here, so
     * every resume applies the same choice again.
     */
    override fun onResume() {
        super.onResume()
        if (ADAApplication.qrCodeForSearchRoom > 0) {
            onTabCenterClicked()
        } else if (ADAApplication.qrCodeForBooking > 0) {
            onTabRightClicked()
        }
    }

    /**
     * By this point onCreateView has returned, so view is set and the headers hold the
     * GradientDrawables assigned there.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onTabLeftClicked()
    }

    /**
     * Every tab handler follows the same order: clear all headers, fill the chosen one, then swap
     * containers. Clearing first makes sure only one header stays filled.
     */
    private fun onTabLeftClicked() {
        clearTabs()

        //UI Update
        val backgroundTabLeft = view?.findViewById<TextView>(R.id.tvByDate)?.background as GradientDrawable
        backgroundTabLeft.setColor(Color.parseColor(theme.bgColor))
        view?.findViewById<TextView>(R.id.tvByDate)?.setTextColor(Color.WHITE)

        onShowTabByDate()
    }

    private fun onTabCenterClicked() {
        clearTabs()

        //UI Update
        val backgroundTabCenter = view?.findViewById<TextView>(R.id.tvByRoom)?.background as GradientDrawable
        backgroundTabCenter.setColor(Color.parseColor(theme.bgColor))
        view?.findViewById<TextView>(R.id.tvByRoom)?.setTextColor(Color.WHITE)

        onShowTabByRoom()
    }

    private fun onTabScheduleClicked() {
        clearTabs()

        //UI Update
        val backgroundTabSchedule = view?.findViewById<TextView>(R.id.tvSchedule)?.background as GradientDrawable
        backgroundTabSchedule.setColor(Color.parseColor(theme.bgColor))
        view?.findViewById<TextView>(R.id.tvSchedule)?.setTextColor(Color.WHITE)

        onShowTabSchedule()
    }

    private fun onTabRightClicked() {
        clearTabs()

        //UI Update
        val backgroundTabRight = view?.findViewById<TextView>(R.id.tvYourReservation)?.background as GradientDrawable
        backgroundTabRight.setColor(Color.parseColor(theme.bgColor))
        view?.findViewById<TextView>(R.id.tvYourReservation)?.setTextColor(Color.WHITE)

        onShowTabYourReservation()
    }

    /**
     * Resets all four headers to the unselected look: a white fill and theme-coloured text.
     * Nothing changes while the by-date, by-room or your-reservation header has no background,
     * including when the fragment has no view.
     */
    private fun clearTabs(){
        //clear all tab style
        val backgroundTabLeft = view?.findViewById<TextView>(R.id.tvByDate)?.background
        val backgroundTabCenter = view?.findViewById<TextView>(R.id.tvByRoom)?.background
        val backgroundTabRight = view?.findViewById<TextView>(R.id.tvYourReservation)?.background
        if(backgroundTabLeft != null && backgroundTabCenter != null && backgroundTabRight != null){
            val backgroundTabLeftGradient = view?.findViewById<TextView>(R.id.tvByDate)?.background as GradientDrawable
            val backgroundTabCenterGradient = view?.findViewById<TextView>(R.id.tvByRoom)?.background as GradientDrawable
            val backgroundTabScheduleGradient = view?.findViewById<TextView>(R.id.tvSchedule)?.background as GradientDrawable
            val backgroundTabRightGradient = view?.findViewById<TextView>(R.id.tvYourReservation)?.background as GradientDrawable
            backgroundTabLeftGradient.setColor(Color.WHITE)
            backgroundTabCenterGradient.setColor(Color.WHITE)
            backgroundTabScheduleGradient.setColor(Color.WHITE)
            backgroundTabRightGradient.setColor(Color.WHITE)
            view?.findViewById<TextView>(R.id.tvByDate)?.setTextColor(Color.parseColor(theme.bgColor))
            view?.findViewById<TextView>(R.id.tvByRoom)?.setTextColor(Color.parseColor(theme.bgColor))
            view?.findViewById<TextView>(R.id.tvSchedule)?.setTextColor(Color.parseColor(theme.bgColor))
            view?.findViewById<TextView>(R.id.tvYourReservation)?.setTextColor(Color.parseColor(theme.bgColor))
        }
    }

    /**
     * Each onShow method sets all four visibilities, so the result does not depend on which tab
     * was shown before.
     */
    private fun onShowTabByDate() {
        view?.findViewById<FragmentContainerView>(R.id.tabLeft)?.visibility = View.VISIBLE
        view?.findViewById<FragmentContainerView>(R.id.tabCenter)?.visibility = View.GONE
        view?.findViewById<FragmentContainerView>(R.id.tabSchedule)?.visibility = View.GONE
        view?.findViewById<FragmentContainerView>(R.id.tabRight)?.visibility = View.GONE
    }

    /**
     * Shows only the by-room container.
     */
    private fun onShowTabByRoom() {
        view?.findViewById<FragmentContainerView>(R.id.tabLeft)?.visibility = View.GONE
        view?.findViewById<FragmentContainerView>(R.id.tabCenter)?.visibility = View.VISIBLE
        view?.findViewById<FragmentContainerView>(R.id.tabSchedule)?.visibility = View.GONE
        view?.findViewById<FragmentContainerView>(R.id.tabRight)?.visibility = View.GONE
    }

    /**
     * Shows only the schedule container.
     */
    private fun onShowTabSchedule() {
        view?.findViewById<FragmentContainerView>(R.id.tabLeft)?.visibility = View.GONE
        view?.findViewById<FragmentContainerView>(R.id.tabCenter)?.visibility = View.GONE
        view?.findViewById<FragmentContainerView>(R.id.tabSchedule)?.visibility = View.VISIBLE
        view?.findViewById<FragmentContainerView>(R.id.tabRight)?.visibility = View.GONE
    }

    /**
     * Shows only the your-reservation container.
     */
    private fun onShowTabYourReservation() {
        view?.findViewById<FragmentContainerView>(R.id.tabLeft)?.visibility = View.GONE
        view?.findViewById<FragmentContainerView>(R.id.tabCenter)?.visibility = View.GONE
        view?.findViewById<FragmentContainerView>(R.id.tabSchedule)?.visibility = View.GONE
        view?.findViewById<FragmentContainerView>(R.id.tabRight)?.visibility = View.VISIBLE
    }
}
