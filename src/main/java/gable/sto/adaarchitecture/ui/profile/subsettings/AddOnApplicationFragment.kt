/*
 * Shows a list of add-on applications read from Firebase Remote Config, or an empty layout when
 * there is nothing to list. onCreateView sets up the toolbar, tints its title and back icon from
 * the stored ADA theme on a background thread, then starts a remote fetch. When the fetch
 * completes, its listener parses the "application_add_on" value as a JSONArray. A non-empty array
 * goes to initialRecyclerView, which binds an AddOnApplicationAdapter; an empty array, a parse
 * failure or a failed fetch all end in the empty layout. The fetch answers after onCreateView has
 * returned, so both display methods reach their views through the nullable fragment view.
 */
package gable.sto.adaarchitecture.ui.profile.subsettings

import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.profile.subsettings.adapter.AddOnApplicationAdapter
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adacore.ADA
import org.json.JSONArray
import org.json.JSONException

class AddOnApplicationFragment : Fragment() {
    companion object {
        fun newInstance() = AddOnApplicationFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_add_on_application, container, false)

        // The add-on icon is drawn as a single text character rather than an image.
        view.findViewById<TextView>(R.id.iconAddOn).text = "\uf1b3"
        view.findViewById<TextView>(R.id.abTitle).text = getString(R.string.label_add_on)
        view.findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE
        view.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            // Once the fragment is detached, activity is null and the click does nothing.
            activity?.onBackPressed()
        }

        FontHelper.setFontBold(activity, view.findViewById<TextView>(R.id.abTitle))

        // ADA(activity) and getTheme run off the main thread, and views may only be changed on the
        // UI thread, so the colours go through runOnUiThread. With no stored theme, the title and
        // icon keep their layout colours.
        AsyncTask.execute {
            val ada = ADA(activity)
            ada.getTheme()?.let { theme ->
                activity?.runOnUiThread {
                    // bgColor must be a string Color.parseColor accepts, such as "#RRGGBB".
                    view.findViewById<TextView>(R.id.abTitle).setTextColor(Color.parseColor(theme.bgColor))
                    view.findViewById<ImageView>(R.id.abIconLeft).setColorFilter(Color.parseColor(theme.bgColor))
                }
            }
        }

        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // Fetched values are reused for 60 * 60 = 3600 seconds, so within an hour of a fetch,
        // fetchAndActivate serves the cached values instead of contacting the server.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60 * 60)
                .build()
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val addOnApplicationArrayJson = mFirebaseRemoteConfig.getString("application_add_on")
                        // JSONArray throws on text that is not a JSON array, and with no value set
                        // the string is empty; either shows the empty layout.
                        val data = try { JSONArray(addOnApplicationArrayJson) } catch (e: JSONException) { null }
                        if (data != null) initialRecyclerView(data) else emptyApplicationList()
                    } else {
                        emptyApplicationList()
                    }
                }

        return view
    }

    private fun initialRecyclerView(data: JSONArray) {
        // A value of "[]" parses to an array of length 0 and takes the else branch, giving the
        // same empty layout as a failed fetch.
        if (data.length() > 0) {
            view?.findViewById<RelativeLayout>(R.id.relativeEmpty)?.visibility = View.GONE
            // The empty layout is hidden before this check, so with no context the method returns
            // with both the placeholder and the list unbound.
            val context = context ?: return
            val mAdapter = AddOnApplicationAdapter(context, data)
            // The view may have been destroyed before the fetch finished.
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
                layoutManager = LinearLayoutManager(context)
                // Each row of the list is separated by a vertical-orientation divider drawn
                // between items.
                addItemDecoration(
                        DividerItemDecoration(
                                context,
                                LinearLayoutManager.VERTICAL
                        )
                )
                adapter = mAdapter
            }
        } else {
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.relativeEmpty)?.visibility = View.VISIBLE
        }
    }

    private fun emptyApplicationList() {
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
        view?.findViewById<RelativeLayout>(R.id.relativeEmpty)?.visibility = View.VISIBLE
    }
}
