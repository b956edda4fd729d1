/*
 * Shows the call identification settings screen: a toolbar titled for that screen, a guide image,
 * and a list of three fixed rows. Unlike the main settings screen there is no presenter or network
 * call; onCreateView builds the rows with settingsShowCall and hands them straight to
 * SettingsShowCallAdapter. The toolbar tint comes from the stored user theme, read on a background
 * thread and applied with view.post. onResume asks the adapter to rebind every row each time the
 * screen returns to the foreground.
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

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.profile.subsettings.adapter.SettingsShowCallAdapter
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAUserTheme

import org.json.JSONArray
import org.json.JSONObject

class SettingsShowCallFragment : Fragment() {
    private var recyclerViewSettingsShowCall: RecyclerView? = null
    /**
     * Assigned in onCreateView, which the fragment lifecycle runs before onResume, so
     * notifyDataSetChanged there finds it set.
     */
    private lateinit var mAdapter: RecyclerView.Adapter<*>
    private lateinit var mLayoutManager: RecyclerView.LayoutManager
    private var ada: ADA? = null
    private var dialog: DialogHelper? = null
    private var theme: ADAUserTheme? = null

    companion object {
        fun newInstance() = SettingsShowCallFragment()
    }

    override fun onResume() {
        super.onResume()
        // Rebinds all rows without changing the JSON list, so anything the adapter reads at bind
        // time is read again.
        mAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_settings_show_call, container, false)

        ada = ADA(context)
        dialog = DialogHelper(requireContext())

        // The guide image is first loaded as a plain drawable. The asGif request at the end of
        // onCreateView targets the same ImageView, and Glide clears a target's earlier request
        // when a new one starts, so the animated load is the one that remains.
        GlideApp.with(requireContext())
                .load(requireContext().getDrawable(R.drawable.guild_of_call_identification))
                .into(view.findViewById<ImageView>(R.id.imageViewGuild))

        // Same theme tint as the main settings screen. The theme loads off the main thread, and
        // the tint is applied on the UI thread only when the theme has a bgColor.
        AsyncTask.execute {
            if (context != null || theme != null) {
                theme = ada?.theme
                val bgColor = theme?.bgColor

                // view.post runs the tint on the main thread and, if the view is not attached yet,
                // waits until it is; bgColor must parse with Color.parseColor or the runnable
                // throws.
                if (bgColor != null) view.post {
                    view.findViewById<ImageView>(R.id.abIconLeft).setColorFilter(Color.parseColor(bgColor))
                    view.findViewById<ImageView>(R.id.abIconRight).setColorFilter(Color.parseColor(bgColor))
                    view.findViewById<TextView>(R.id.abTitle).setTextColor(Color.parseColor(bgColor))
                }
            }
        }

        view.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            activity?.onBackPressed()
        }

        view.findViewById<TextView>(R.id.abTitle).text = requireContext().getString(R.string.settings_label_call_identification_settings)
        view.findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE

        recyclerViewSettingsShowCall = view.findViewById(R.id.recyclerViewSettingsShowCall)

        // The list is built synchronously here, so the adapter exists before the view is returned.
        mLayoutManager = LinearLayoutManager(context)
        recyclerViewSettingsShowCall?.setHasFixedSize(true)
        recyclerViewSettingsShowCall?.layoutManager = mLayoutManager

        mAdapter = SettingsShowCallAdapter(requireContext(), settingsShowCall())
        recyclerViewSettingsShowCall?.adapter = mAdapter
        recyclerViewSettingsShowCall?.requestLayout()

        //font
        FontHelper.setFontBold(requireContext(), view.findViewById(R.id.abTitle))
        FontHelper.setFontRegular(requireContext(), view.findViewById(R.id.tvStep))

        GlideApp.with(requireContext())
                .asGif()
                .load(R.drawable.guild_of_call_identification)
                .into(view.findViewById<ImageView>(R.id.imageViewGuild))

        return view
    }

    /**
     * Builds the three rows for SettingsShowCallAdapter. Each has a type key, an icon string and a
     * localized name, with next and line both false; none of them is a header.
     */
    private fun settingsShowCall(): JSONArray {
        val arr = JSONArray()
        try {
            val objShow = JSONObject()
            objShow.put("type", "show_identification")
            objShow.put("icon", "\uf098")
            objShow.put("name", getString(R.string.settings_label_show_incoming_call_identification))
            objShow.put("next", false)
            objShow.put("line", false)

            val objStatus = JSONObject()
            objStatus.put("type", "call_status")
            objStatus.put("icon", "\uf024")
            objStatus.put("name", getString(R.string.label_call_status))
            objStatus.put("next", false)
            objStatus.put("line", false)

            val objGoTo = JSONObject()
            objGoTo.put("type", "call_goto_setting")
            objGoTo.put("icon", "\uf013")
            objGoTo.put("name", getString(R.string.label_goto_setting))
            objGoTo.put("next", false)
            objGoTo.put("line", false)

            // As in settingsFunction, rows are added only after all are built, so a failure while
            // building any of them returns an empty array.
            arr.put(objShow)
            arr.put(objStatus)
            arr.put(objGoTo)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return arr
    }

}
