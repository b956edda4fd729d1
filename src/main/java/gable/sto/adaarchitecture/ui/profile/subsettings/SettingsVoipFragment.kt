/*
 * Shows the VoIP settings screen: a top bar with a back arrow and a list whose rows come from a
 * JSONArray built locally by settingsShowCall and drawn by SettingsShowCallAdapter. The theme is
 * read from ADA on a background thread, and its bgColor is posted back to the UI thread to tint
 * the bar. onResume relies on mAdapter, which is set in onCreateView, and asks the adapter to
 * redraw its rows each time the fragment resumes.
 */
package gable.sto.adaarchitecture.ui.profile.subsettings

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

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.profile.subsettings.adapter.SettingsShowCallAdapter
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAUserTheme

import org.json.JSONArray
import org.json.JSONObject

class SettingsVoipFragment : Fragment() {
    private var ada: ADA? = null
    private var dialog: DialogHelper? = null
    private var theme: ADAUserTheme? = null

    private var recyclerViewSettingsShowCall: RecyclerView? = null
    private lateinit var mAdapter: RecyclerView.Adapter<*>
    private lateinit var mLayoutManager: RecyclerView.LayoutManager

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_settings_voip, container, false)
        ada = ADA(context)
        dialog = DialogHelper(requireContext())

        val fragment = this

        // Runs the theme lookup off the UI thread and exits early only when there is neither a
        // context nor a stored theme.
        AsyncTask.execute {
            if (fragment.context == null) {
                if (fragment.theme == null) {
                    return@execute
                }
            }
            fragment.theme = ada?.theme
            // Color.parseColor throws if bgColor is null or not a valid colour string, so the
            // tinting is skipped on failure.
            v.post {
                try {
                    // All three calls parse the same string, so the first failure skips the rest
                    // and the bar stays untinted as a whole rather than half tinted.
                    v.findViewById<ImageView>(R.id.abIconLeft).setColorFilter(Color.parseColor(fragment.theme?.bgColor))
                    v.findViewById<ImageView>(R.id.abIconRight).setColorFilter(Color.parseColor(fragment.theme?.bgColor))
                    v.findViewById<TextView>(R.id.abTitle).setTextColor(Color.parseColor(fragment.theme?.bgColor))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        v.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            activity?.onBackPressed()
        }

        v.findViewById<TextView>(R.id.abTitle).text = requireContext().getString(R.string.settings_label_voip)
        v.findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE

        recyclerViewSettingsShowCall = v.findViewById(R.id.recyclerViewSettingsShowCall)
        mLayoutManager = LinearLayoutManager(context)
        recyclerViewSettingsShowCall?.setHasFixedSize(true)
        recyclerViewSettingsShowCall?.layoutManager = mLayoutManager
        // settingsShowCall uses getString, so it needs the fragment attached, which requireContext
        // on this line already demands.
        mAdapter = SettingsShowCallAdapter(requireContext(), settingsShowCall())
        recyclerViewSettingsShowCall?.adapter = mAdapter
        recyclerViewSettingsShowCall?.requestLayout()

        FontHelper.setFontBold(requireContext(), v.findViewById<TextView>(R.id.abTitle))

        return v
    }

    companion object {
        fun newInstance() = SettingsVoipFragment()
    }

    override fun onResume() {
        super.onResume()
        // Re-binds every row without supplying new data. mAdapter is lateinit, so this depends on
        // onCreateView having run before onResume.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Builds a one-row array holding type "voip", the icon string, the localised VoIP label as
     * name, and next and line both false.
     */
    private fun settingsShowCall(): JSONArray {
        val list = JSONArray()
        try {
            val `object` = JSONObject()
            `object`.put("type", "voip")
            `object`.put("icon", "\uf098")
            `object`.put("name", getString(R.string.settings_label_voip))
            `object`.put("next", false)
            `object`.put("line", false)
            // The row is added only after every put has succeeded, so if a put throws, the catch
            // returns an empty array instead of a partial row.
            list.put(`object`)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }
}
