/*
 * Supplies the ViewPager pages: position 0 gets a new RoomReservationSearchFragment, position 1 a
 * new RoomReservationListFragment, and getCount returns the tab count passed in. Each getItem call
 * for 0 or 1 stores the new fragment in currentFragment, which RoomReservationFragment reads.
 */
package gable.sto.adaarchitecture.ui.services.room_reservation.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import gable.sto.adaarchitecture.ui.services.room_reservation.list.RoomReservationListFragment
import gable.sto.adaarchitecture.ui.services.room_reservation.search.RoomReservationSearchFragment

class RoomReservationPagerAdapter(
    private val fm: FragmentManager,
    private val mNumberOfTabs: Int
) :
    FragmentStatePagerAdapter(fm) {
    /**
     * Holds the fragment from the latest getItem call for position 0 or 1; any other position
     * leaves it unchanged.
     */
    var currentFragment: Fragment? = null
        private set

    override fun getItem(position: Int): Fragment {
        val fragment: Fragment

        when (position) {
            0 -> {
                fragment = RoomReservationSearchFragment()
                currentFragment = fragment
            }
            1 -> {
                fragment = RoomReservationListFragment()
                currentFragment = fragment
            }
            else -> fragment = RoomReservationSearchFragment()

        }

        return fragment
    }

    override fun getCount(): Int {
        return mNumberOfTabs
    }

}
