/*
 * Shows the news of one category in a vertical list under a themed action bar. onCreateView reads
 * an optional news list and category from the arguments. A non-empty list is shown at once;
 * otherwise the current month's feed is requested, and both the cached and the success results
 * rebuild the list through setUpData on the UI thread. The theme is read on a background thread,
 * and its colour is applied later by posting to the root view.
 */
package gable.sto.adaarchitecture.ui.home.subwhatgoingon

import android.app.Activity
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.home.subwhatgoingon.adapter.FullAllWhatGoingOnAdapter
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

import kotlinx.android.synthetic.main.fragment_full_all_what_going_on.view.*

/**
 * A simple [Fragment] subclass.
 * Use the [FullAllWhatGoingOnFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class FullAllWhatGoingOnFragment : Fragment() {

    private lateinit var mAdapter: RecyclerView.Adapter<*>
    private lateinit var mLayoutManager: RecyclerView.LayoutManager

    // Category from the "name" argument; it supplies the title and, when no list was passed, the
    // feed to load.
    private var name: ADANewsfeedCategory? = null

    // List from the "news" argument; if it is null or empty, the feed is loaded instead.
    private var listNews: List<ADANewsfeed>? = null
    private var ada: ADA? = null

    private var theme: ADAUserTheme? = null

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment FullAllWhatGoingOnFragment.
         */
        @JvmStatic
        fun newInstance() = FullAllWhatGoingOnFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_full_all_what_going_on, container, false)

        // Requires an attached fragment, because context is forced non-null here and again for the
        // title language.
        ada = ADA(context, LanguageHelper.getApplicationLanguage(context!!))
        ada!!.service?.trackScreenName(getString(R.string.global_tracker), ADATrackScreen.NEWS_FEED_SCREEN)

        if (arguments != null) {
            // Both keys are optional, but the casts are unchecked, so the values must really be a
            // List of ADANewsfeed and an ADANewsfeedCategory.
            if (arguments?.containsKey("news")!!)
                listNews = arguments?.getSerializable("news") as List<ADANewsfeed>

            if (arguments?.containsKey("name")!!)
                name = arguments?.getSerializable("name") as ADANewsfeedCategory
        }

        // The theme lookup runs on a background thread and then posts the tinting of the action
        // bar views to the UI thread. Since the condition uses ||, it holds whenever the fragment is attached.
        AsyncTask.execute {
            if (context != null || theme != null) {
                theme = ada?.theme

                rootView.post {
                    rootView.abIconLeft.setColorFilter(Color.parseColor(theme?.bgColor))
                    rootView.abIconRight.setColorFilter(Color.parseColor(theme?.bgColor))
                    rootView.abTitle.setTextColor(Color.parseColor(theme?.bgColor))
                }
            }
        }

        rootView.abIconLeft.setOnClickListener {
            activity?.onBackPressed()
        }

        // Thai shows catNameTH and any other language shows catName; with no category the title is
        // null.
        rootView.abTitle.text = if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI)
            name?.catNameTH
        else
            name?.catName

        rootView.abIconRight.visibility = View.GONE

        // An empty list passed in is treated like a missing one and falls through to the load.
        if (listNews != null && listNews!!.isNotEmpty()) {
            setUpData(rootView, listNews!!)
        } else {
            // No news passed in: load the current month's feed for this category
            val date = Date()
            // The pattern yields the year and a zero-padded month, which is passed as the month to
            // fetch.
            val formatter = SimpleDateFormat("yyyy-MM")
            val monthYear = formatter.format(date)

            // The category is forced non-null here, so "name" must be supplied whenever no list is
            // passed.
            ada?.service?.getNewsfeedList(name!!, monthYear,false, object : ADANewsfeedListener {
                // Cache and success both replace the whole adapter, so when both fire the later
                // list is the one shown; if context is not an Activity, the result is dropped.
                override fun onCache(list: List<ADANewsfeed>?) {
                    (context as? Activity)?.runOnUiThread {
                        setUpData(rootView, list!!)
                    }
                }

                override fun onSuccess(list: List<ADANewsfeed>?) {
                    (context as? Activity)?.runOnUiThread {
                        setUpData(rootView, list!!)
                    }
                }

                override fun onException(ex: Exception?) {
                    Toast.makeText(context, "Error: " + ex?.message, Toast.LENGTH_LONG).show()
                }
            }, false)
        }

        FontHelper.setFontBold(context, rootView.abTitle, rootView.tvNoWhatGoingOn)
        return rootView
    }

    // Each call builds a new layout manager and adapter, replacing any earlier list. It must run
    // on the UI thread while attached, because the adapter needs a non-null context.
    fun setUpData(rootView: View, listNews: List<ADANewsfeed>) {
        mLayoutManager = LinearLayoutManager(context)
        rootView.recycler_view_full_all_what_going_on.setHasFixedSize(true)
        rootView.recycler_view_full_all_what_going_on.layoutManager = mLayoutManager

        mAdapter = context?.let { FullAllWhatGoingOnAdapter(it, listNews) }!!
        rootView.recycler_view_full_all_what_going_on.adapter = mAdapter
        rootView.recycler_view_full_all_what_going_on.requestLayout()
    }
}
