/*
 * Builds a two-tab room reservation screen. onCreateView inflates the layout and passes it to
 * init, which tints the header icons, then creates the ADA instance, records the screen view and
 * loads the user theme on a background thread. Back on the UI thread, it recolours the header with
 * the theme's bgColor, adds both tabs and links the TabLayout and ViewPager through
 * RoomReservationPagerAdapter. Until that UI block runs, viewPager and adapter are null, so
 * goToCalendarTap does nothing.
 */
package gable.sto.adaarchitecture.ui.services.room_reservation

import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.services.room_reservation.adapter.RoomReservationPagerAdapter
import gable.sto.adaarchitecture.ui.services.room_reservation.list.RoomReservationListFragment
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADATrackScreen

class RoomReservationFragment : Fragment() {
    private var ada: ADA? = null
    private var theme: ADAUserTheme? = null
    private var viewTab1: View? = null
    private var viewTab2: View? = null
    private var tvTab1: TextView? = null
    private var tvTab2: TextView? = null
    private var tabLayout: TabLayout? = null
    /**
     * Assigned only inside the UI-thread block of init, so it stays null until the background work
     * finishes.
     */
    internal var viewPager: ViewPager? = null
    private var adapter: RoomReservationPagerAdapter? = null
    private var dialogHelper: DialogHelper? = null


    companion object {
        fun newInstance(): RoomReservationFragment {
            return RoomReservationFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_room_reservation, container, false)
        init(view)
        return view
    }

    private fun init(view: View) {
        dialogHelper = DialogHelper(context!!)
        // These white tints show only until the theme colour replaces them below.
        view.findViewById<ImageView>(R.id.abIconLeft).setColorFilter(Color.WHITE)
        view.findViewById<ImageView>(R.id.abIconRight).setColorFilter(Color.WHITE)


        val tracker = getString(R.string.global_tracker)
        val act = activity
        AsyncTask.execute {
            // The null checks keep an existing ADA instance and theme when init runs again on the
            // same fragment instance.
            if (ada == null) {
                ada = ADA(act)
            }
            ada?.service?.trackScreenName(tracker, ADATrackScreen.ROOM_RESERVATION)

            if (theme == null) {
                theme = ada?.theme
            }
            activity?.runOnUiThread {
                // The background work can finish after the user has left the screen. This guard
                // skips all view setup when the fragment is detached, because the context!! calls
                // below would otherwise throw.
                if (!isAdded || context == null) return@runOnUiThread
                view.findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE
                // Color.parseColor needs theme.bgColor to be a colour string; a null theme or null
                // bgColor makes it throw.
                view.findViewById<ImageView>(R.id.abIconLeft).setColorFilter(Color.parseColor(theme?.bgColor))
                view.findViewById<ImageView>(R.id.abIconRight).setColorFilter(Color.parseColor(theme?.bgColor))
                view.findViewById<TextView>(R.id.abTitle).setTextColor(Color.parseColor(theme?.bgColor))
                view.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
                    activity?.onBackPressed()
                }

                view.findViewById<TextView>(R.id.abTitle).text = context!!.getString(R.string.label_room_reservation)

                tabLayout = view.findViewById(R.id.tab_layout_room_reservation)
                // Both tabs inflate the same custom layout, so each tab's title is found and set
                // separately through its customView.
                tabLayout?.addTab(tabLayout?.newTab()!!.setCustomView(R.layout.custom_room_reservation_tab))
                tabLayout?.addTab(tabLayout?.newTab()!!.setCustomView(R.layout.custom_room_reservation_tab))
                tabLayout?.tabGravity = TabLayout.GRAVITY_FILL

                viewTab1 = tabLayout?.getTabAt(0)!!.customView
                tvTab1 = viewTab1!!.findViewById(R.id.title_tab_room_reservation)
                tvTab1?.let {
                    it.text = context!!.getString(R.string.label_room_reservation_search)
                }

                viewTab2 = tabLayout?.getTabAt(1)!!.customView
                tvTab2 = viewTab2!!.findViewById(R.id.title_tab_room_reservation)
                tvTab2?.let {
                    it.text = context!!.getString(R.string.label_room_reservation_list_reservation)
                }

                viewPager = view.findViewById(R.id.pager_room_reservation)
                // The tab count, two here, becomes the adapter's page count, which keeps pages and
                // tabs matched.
                adapter = RoomReservationPagerAdapter(fragmentManager!!, tabLayout!!.tabCount)
                viewPager?.adapter = adapter
                // This listener moves the tab indicator on swipes, and the tab listener below
                // moves the pager on taps.
                viewPager?.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
                tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        viewPager?.currentItem = tab!!.position
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {}
                    override fun onTabReselected(tab: TabLayout.Tab?) {}
                })

                FontHelper.setFontBold(context!!, view.findViewById<TextView>(R.id.abTitle))
                FontHelper.setFontRegular(context!!, tvTab1, tvTab2)
            }
        }
    }

    /**
     * currentFragment is whichever page getItem created last, not necessarily the visible one.
     * onResume is called only when that page is the list fragment.
     */
    fun goToCalendarTap() {
        viewPager?.currentItem = 1
        val currentFragment = adapter?.currentFragment
        if (currentFragment is RoomReservationListFragment) {
            currentFragment.onResume()
        }
    }
}
