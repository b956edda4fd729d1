/*
 * Shows a change-history screen: a top bar with a back arrow and a list of ADAVersion rows taken
 * from the "list_version" argument and drawn by SettingsVersionAdapter. The list and the bar text
 * are set up synchronously in onCreateView. The user theme is read from ADA on a background
 * thread, and its bgColor is applied to the bar later through v.post, so the bar first shows the
 * layout's own colours.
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
import gable.sto.adaarchitecture.ui.profile.subsettings.adapter.SettingsVersionAdapter
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.db.ADAVersion

class SettingsVersionFragment : Fragment() {
    private var ada: ADA? = null
    private var dialog: DialogHelper? = null
    private var theme: ADAUserTheme? = null
    /**
     * Set only from the "list_version" argument, and it stays null when that key is absent.
     */
    private var listVersion: List<ADAVersion>? = null

    private var recyclerViewSettingsVersion: RecyclerView? = null
    private lateinit var mAdapter: RecyclerView.Adapter<*>
    private lateinit var mLayoutManager: RecyclerView.LayoutManager
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_settings_version, container, false)
        ada = ADA(context)
        dialog = DialogHelper(requireContext())

        val fragment = this

        // Reads ada?.theme off the UI thread, and the task returns early only when the fragment
        // has no context and no theme stored yet.
        AsyncTask.execute {
            if (fragment.context == null) {
                if (fragment.theme == null) {
                    return@execute
                }
            }
            fragment.theme = ada?.theme
            // A missing or invalid bgColor leaves the default colours; the views are updated on
            // the UI thread.
            val bgColor = fragment.theme?.bgColor ?: return@execute
            v.post {
                val color = try { Color.parseColor(bgColor) } catch (e: IllegalArgumentException) { return@post }
                v.findViewById<ImageView>(R.id.abIconLeft).setColorFilter(color)
                v.findViewById<ImageView>(R.id.abIconRight).setColorFilter(color)
                v.findViewById<TextView>(R.id.abTitle).setTextColor(color)
            }
        }

        // The back arrow hands control to the activity's back handling, and the right icon is
        // hidden below, so only the left icon acts.
        v.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            activity?.onBackPressed()
        }

        v.findViewById<TextView>(R.id.abTitle).text = requireContext().getString(R.string.settings_label_application_change_history)
        v.findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE

        if (arguments?.containsKey("list_version") == true) {
            // The cast checks only that the value is a java.util.List, and element types are not
            // verified here.
            listVersion = arguments?.getSerializable("list_version") as MutableList<ADAVersion>
        }

        recyclerViewSettingsVersion = v.findViewById(R.id.recyclerViewSettingsVersion)
        mLayoutManager = LinearLayoutManager(context)
        recyclerViewSettingsVersion?.setHasFixedSize(true)
        recyclerViewSettingsVersion?.layoutManager = mLayoutManager
        // Precondition: listVersion must be non-null by this point, meaning the "list_version"
        // argument was supplied, because the adapter is given listVersion!!.
        mAdapter = SettingsVersionAdapter(requireContext(), listVersion!!)
        recyclerViewSettingsVersion?.adapter = mAdapter
        recyclerViewSettingsVersion?.requestLayout()

        FontHelper.setFontBold(requireContext(), v.findViewById<TextView>(R.id.abTitle))

        return v
    }

    companion object {
        /**
         * Returns an instance with no arguments Bundle, so "list_version" has to be set on it
         * before its view is created.
         */
        fun newInstance() = SettingsVersionFragment()
    }
}
