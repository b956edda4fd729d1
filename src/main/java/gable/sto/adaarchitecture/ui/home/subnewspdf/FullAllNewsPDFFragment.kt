/*
 * Displays the PDF news items of one newsfeed category in a vertical list, with a back button and
 * a title in the app's language. onCreateView reads a ready list and a category from the fragment
 * arguments. A ready list is shown at once; otherwise the category's items for the current month
 * are requested through the ADA service, and its callbacks render them on the UI thread. The user
 * theme loads in the background and tints the action-bar icons and title, while setUpData builds
 * the RecyclerView's layout manager and adapter.
 */
package gable.sto.adaarchitecture.ui.home.subnewspdf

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

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.home.subnewspdf.adapter.FullAllNewsPDFAdapter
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

class FullAllNewsPDFFragment : Fragment() {

    /**
     * Set from the "news" argument; when non-null it is shown directly and no request is made.
     */
    private var listNews: List<ADANewsfeed>? = null
    /**
     * Set from the "name" argument; gives the title text and is the category requested when
     * listNews is null.
     */
    private var name: ADANewsfeedCategory? = null

    private var mAdapter: RecyclerView.Adapter<*>? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null

    private var ada: ADA? = null
    private var theme: ADAUserTheme? = null

    companion object {
        fun newInstance() = FullAllNewsPDFFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_full_all_news_pdf, container, false)

        // Built with the app language and used below for screen tracking, the theme and the news
        // request.
        ada = ADA(context, LanguageHelper.getApplicationLanguage(context!!))
        ada?.service?.trackScreenName(
            getString(R.string.global_tracker),
            ADATrackScreen.NEWS_FEED_SCREEN
        )

        // Both arguments must be read before the title and the list are set up, because those
        // steps depend on name and listNews.
        arguments?.let { bundle ->
            if (bundle.containsKey("news")) {
                listNews = bundle.getSerializable("news") as List<ADANewsfeed>
            }
            if (bundle.containsKey("name")) {
                name = bundle.getSerializable("name") as ADANewsfeedCategory
            }
        }

        // Loads the theme off the main thread, then applies the colours to views on the UI
        // thread.
        AsyncTask.execute {
            if (context != null || theme != null) {
                theme = ada?.theme

                rootView.post {
                    // The theme's bgColor tints both icons and the title text; Color.parseColor
                    // expects a colour string such as "#RRGGBB".
                    rootView.findViewById<ImageView>(R.id.abIconLeft)
                        .setColorFilter(Color.parseColor(theme?.bgColor))
                    rootView.findViewById<ImageView>(R.id.abIconRight)
                        .setColorFilter(Color.parseColor(theme?.bgColor))
                    rootView.findViewById<TextView>(R.id.abTitle)
                        .setTextColor(Color.parseColor(theme?.bgColor))
                }

            }
        }


        rootView.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            activity?.onBackPressed()
        }

        // Thai shows catNameTH; every other language shows catName.
        rootView.findViewById<TextView>(R.id.abTitle).text =
            if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI) {
                name?.catNameTH
            } else {
                name?.catName
            }
        rootView.findViewById<ImageView>(R.id.abIconRight).visibility =
            View.GONE




        listNews?.let { list ->
            setUpData(rootView, list)
        } ?: run {
            val date = Date()
            // The pattern yields the four-digit year and two-digit month, so the request covers
            // the current month.
            val formatter = SimpleDateFormat("yyyy-MM")
            val dateValue = formatter.format(date)
            // name!! makes the category argument required whenever no ready list was passed.
            ada?.service?.getNewsfeedList(name!!, dateValue, false,
                object : ADANewsfeedListener {
                    override fun onSuccess(ltNews: List<ADANewsfeed>?) {
                        (context as? Activity)?.runOnUiThread { setUpData(rootView, ltNews!!) }
                    }

                    // Cached and fresh results both go through setUpData, and each call installs a
                    // new adapter, so a later result replaces an earlier one.
                    override fun onCache(ltNews: List<ADANewsfeed>?) {
                        (context as? Activity)?.runOnUiThread { setUpData(rootView, ltNews!!) }
                    }

                    override fun onException(e: Exception?) {
                        Toast.makeText(context, "Error: ${e?.message}", Toast.LENGTH_LONG)
                            .show()
                    }
                },
                false
            )
        }

        FontHelper.setFontBold(context, rootView.findViewById(R.id.abTitle), rootView.findViewById(R.id.tvNoWhatGoingOn))


        return rootView
    }

    /**
     * Creates a new layout manager and adapter on every call; context!! needs the fragment to be
     * attached.
     */
    fun setUpData(rootView: View, listNews: List<ADANewsfeed>) {


        mLayoutManager = LinearLayoutManager(context)


        rootView.findViewById<RecyclerView>(R.id.recycler_view_full_all_news_pdf).setHasFixedSize(true)

        rootView.findViewById<RecyclerView>(R.id.recycler_view_full_all_news_pdf).layoutManager = mLayoutManager

        mAdapter = FullAllNewsPDFAdapter(context!!, listNews)


        rootView.findViewById<RecyclerView>(R.id.recycler_view_full_all_news_pdf).adapter = mAdapter

        rootView.findViewById<RecyclerView>(R.id.recycler_view_full_all_news_pdf).requestLayout()
    }
}
