/*
 * Shows the list of events the user has registered for, with a button that opens the QR scanner in
 * event mode. On each resume, a background thread loads the user theme and records the screen
 * view. The UI thread then colours the action bar and button, wires their clicks and calls the
 * presenter. The presenter answers through onGetEventList, which builds the adapter from the
 * response's "data" array and toggles the empty-list label. The theme and recyclerView must be set
 * before presenter.init runs, because the callback reads both.
 */
package gable.sto.adaarchitecture.ui.services.event

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.services.event.adapter.EventRegisterAdapter
import gable.sto.adaarchitecture.ui.services.qrcode.QRCodeActivity
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADATrackScreen
import org.json.JSONArray
import org.json.JSONObject

class EventRegisterFragment : Fragment(), EventRegisterListener {

    /**
     * Created in onCreateView with this fragment as its listener, so a new presenter is made each
     * time the view is inflated.
     */
    private var presenter:EventRegisterPresenter? = null

    private var recyclerView:RecyclerView? = null

    /**
     * Filled on the background thread in onResume before presenter.init is posted; onGetEventList
     * relies on it being set when it builds the adapter.
     */
    private var theme:ADAUserTheme? = null

    companion object{
        fun newInstance():EventRegisterFragment{
            return EventRegisterFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        presenter = EventRegisterPresenter(requireContext(), this)
        return inflater.inflate(R.layout.fragment_event_register, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The ADA lookups run off the main thread; all view work is posted back through
        // runOnUiThread.
        AsyncTask.execute {
            theme = ADA(context).theme
            val service = ADA(context).service
            service?.trackScreenName(getString(R.string.global_tracker), ADATrackScreen.EVENT_REGISTER)
            activity?.runOnUiThread {
                // bgColor is parsed as a colour string and reused for the button tint, the title
                // text and the left icon filter.
                requireView().findViewById<FloatingActionButton>(R.id.fab).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(theme?.bgColor)))
                requireView().findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
                    val intent =  Intent(context, QRCodeActivity::class.java)
                    val bundle = Bundle()
                    // The boolean extra "event" set to true is the only data handed to
                    // QRCodeActivity.
                    bundle.putBoolean("event", true)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
                requireView().findViewById<TextView>(R.id.abTitle).setText(requireContext().getString(R.string.label_services_event))
                requireView().findViewById<ImageView>(R.id.abIconRight).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
                    activity?.onBackPressed()
                }
                requireView().findViewById<TextView>(R.id.abTitle).setTextColor(Color.parseColor(theme?.bgColor))
                requireView().findViewById<ImageView>(R.id.abIconLeft).setColorFilter(Color.parseColor(theme?.bgColor))
                FontHelper.setFontBold(
                    context,
                    requireView().findViewById<TextView>(R.id.abTitle),
                    requireView().findViewById<TextView>(R.id.labelNoEvent)
                )
                // Captured before presenter.init so that the later callback has a RecyclerView to
                // attach the adapter to.
                recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
                // Called last, so the theme, recyclerView and click handlers are all in place
                // before any response can arrive.
                presenter?.init()
            }
        }
    }

    override fun onGetEventList(json: JSONObject) {
        // Nothing changes unless "result" is present and true; a failed response leaves the label
        // and list as they were.
        if(json.has("result") && json.getBoolean("result")){
            var jsonArray:JSONArray? = null
            if(json.has("data")){
                jsonArray = json.getJSONArray("data")
            }
            // A response without a "data" key skips the adapter and shows the no-event label.
            if(jsonArray != null){
                val viewAdapter =
                    EventRegisterAdapter(
                        requireContext(),
                        jsonArray,
                        theme!!
                    )
                val viewManager = LinearLayoutManager(context)

                // Only the adapter and layout manager assignment is posted to the UI thread; the
                // adapter itself is built on the calling thread.
                activity?.runOnUiThread {
                    recyclerView?.let {
                        it.layoutManager = viewManager
                        it.adapter = viewAdapter
                    }
                }

                // An empty array still installs an empty adapter, so "data": [] gives an empty
                // list with the label VISIBLE.
                if(jsonArray.length() == 0){
                    requireView().findViewById<TextView>(R.id.labelNoEvent).visibility = View.VISIBLE
                } else{
                    requireView().findViewById<TextView>(R.id.labelNoEvent).visibility = View.GONE
                }
            } else{
                requireView().findViewById<TextView>(R.id.labelNoEvent).visibility = View.VISIBLE
            }
        }
    }
}
