/*
 * Shows the list of annual holidays in a full-screen fragment with its own action bar. Each time
 * the fragment resumes, it sets up the action bar and asks the ADA service for all holidays. If
 * the reply reports success and carries a data array, it reads the user theme on a background
 * thread. Back on the main thread it tints the action bar with that theme and fills the
 * RecyclerView through AllHolidaysAdapter, so the list appears only when both the reply and the
 * theme are present.
 */
package gable.sto.adaarchitecture.ui.home.holidays

import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.home.adapter.AllHolidaysAdapter
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAJSONCallback
import org.json.JSONObject

class AllHolidayFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_all_holiday, container, false)
    }

    /**
     * Runs on every resume, so the action bar is set up again and a new holiday request is sent
     * each time the fragment comes back to the front.
     */
    override fun onResume() {
        super.onResume()
        //set custom actionbar
        requireView().findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.abTitle).text = getString(R.string.annual_holiday)
        requireView().findViewById<ImageView>(R.id.abIconLeft).apply {
            setImageDrawable(resources.getDrawable(R.drawable.ic_close_black_24dp))
        }
        requireView().findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            activity?.onBackPressed()
        }

        FontHelper.setFontBold(context, requireView().findViewById(R.id.abTitle))

        // Init ADA Service
        val ada = ADA(context)

        // If service is null, no request is made and the list stays empty.
        ada.service?.getAllHoliday(object : ADAJSONCallback {
            override fun onSuccess(json: JSONObject?) {
                if (json != null) {
                    // Check if json response has result
                    if (json.has("result")) {
                        // A reply without "result", or with result false, is ignored and leaves
                        // the list unchanged; no message is shown.
                        if (json.getBoolean("result")) {
                            val data = if (json.has("data")) json.getJSONArray("data") else null
                            data?.let {
                                // The theme is read inside AsyncTask.execute, off the main thread.
                                // The view work is posted back with runOnUiThread because views
                                // may only be changed on the main thread.
                                AsyncTask.execute {
                                    // Get user theme and set ui
                                    val theme = ADA(context).theme
                                    // Without a theme the adapter is never built, so even a
                                    // successful reply shows no list.
                                    theme?.let {
                                        activity?.runOnUiThread {
                                            // Color.parseColor throws IllegalArgumentException if
                                            // bgColor is not a colour string it understands.
                                            requireView().findViewById<ImageView>(R.id.abIconLeft).setColorFilter(Color.parseColor(theme.bgColor))
                                            requireView().findViewById<TextView>(R.id.abTitle).setTextColor(Color.parseColor(theme.bgColor))


                                            // Create an adapter

                                            val adapter = AllHolidaysAdapter(
                                                context!!,
                                                data,
                                                theme
                                            )

                                            // Set the LayoutManager that
                                            // this RecyclerView will use.
                                            val recyclerView: RecyclerView =
                                                requireView().findViewById(R.id.recyclerView)
                                            recyclerView.addItemDecoration(
                                                DividerItemDecoration(
                                                    recyclerView.context,
                                                    DividerItemDecoration.VERTICAL
                                                )
                                            )
                                            recyclerView.layoutManager =
                                                LinearLayoutManager(recyclerView.context)

                                            // Attach the adapter to the list
                                            recyclerView.adapter = adapter
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Failures are only printed to the log; the screen keeps its empty list.
            override fun onException(ex: java.lang.Exception?) {
                ex?.printStackTrace()
            }
        })
    }
}
