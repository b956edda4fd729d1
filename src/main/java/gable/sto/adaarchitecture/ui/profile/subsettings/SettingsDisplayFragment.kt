/*
 * Builds the display-settings screen: a toolbar whose icons and title are tinted from the stored
 * ADA theme, and a RecyclerView listing the rows that settingsDisplay describes as JSON objects.
 * onCreateView creates the ada field first, because the background block reads it. That block
 * stores its result in the theme field, which the UI block it posts then reads. The row list is
 * built synchronously during onCreateView, while requireContext can succeed, and is handed to
 * SettingsDisplayAdapter once.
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
import gable.sto.adaarchitecture.ui.profile.subsettings.adapter.SettingsDisplayAdapter
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage
import org.json.JSONArray
import org.json.JSONObject

class SettingsDisplayFragment : Fragment() {

    companion object {
        fun newInstance() = SettingsDisplayFragment()
    }

    private var recyclerViewSettingsDisplay: RecyclerView? = null
    private lateinit var mLayoutManager: RecyclerView.LayoutManager
    private var mAdapter: RecyclerView.Adapter<*>? = null
    private var ada: ADA? = null
    private var theme: ADAUserTheme? = null
    private var dialog: DialogHelper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val view = inflater.inflate(R.layout.fragment_settings_display, container, false)
        // The ada field must be set before the background block below starts, since that block
        // reads it.
        ada = ADA(context)
        dialog = DialogHelper(requireContext())
        // This block runs on a background thread and posts the view colours to the UI thread, like
        // the add-on screen.
        AsyncTask.execute {
            if (context == null && theme == null) return@execute
            // The result is kept in the theme field so the posted UI block can read it after this
            // thread has moved on.
            theme = ada?.getTheme()
            // Without a stored theme there is no colour to apply
            if (theme == null) return@execute
            // view.post queues the tinting on the UI thread. The lambda reads the theme field
            // again, hence the safe calls on theme even though it was checked just before.
            view.post {
                view.findViewById<ImageView>(R.id.abIconLeft).setColorFilter(Color.parseColor(theme?.bgColor))
                view.findViewById<ImageView>(R.id.abIconRight).setColorFilter(Color.parseColor(theme?.bgColor))
                view.findViewById<TextView>(R.id.abTitle).setTextColor(Color.parseColor(theme?.bgColor))
            }
        }
        view.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            activity?.onBackPressed()
        }
        view.findViewById<TextView>(R.id.abTitle).text = requireContext().getString(R.string.settings_label_display_settings)
        view.findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE
        recyclerViewSettingsDisplay = view?.findViewById(R.id.recyclerViewSettingsDisplay)
        mLayoutManager = LinearLayoutManager(context)
        // This tells the RecyclerView its own size does not change with the adapter contents, so
        // item changes skip a relayout of the list itself.
        recyclerViewSettingsDisplay?.setHasFixedSize(true)
        recyclerViewSettingsDisplay?.layoutManager = mLayoutManager
        // settingsDisplay uses requireContext, so the rows must be built here while the fragment
        // is attached.
        mAdapter = SettingsDisplayAdapter(requireContext(), settingsDisplay())
        recyclerViewSettingsDisplay?.adapter = mAdapter
        recyclerViewSettingsDisplay?.requestLayout()

        FontHelper.setFontBold(requireContext(), view.findViewById<TextView>(R.id.abTitle))
        return view
    }

    /**
     * Each row is a JSONObject with the keys type, icon, name, text_next, next and line. Here the
     * array holds one row, the language switch, whose text_next shows the language currently
     * applied.
     */
    private fun settingsDisplay(): JSONArray {
        val res = JSONArray()
        val languageText: String =
                if (LanguageHelper.getApplicationLanguage(requireContext()) === ADALanguage.THAI) {
                    requireContext().getString(R.string.settings_label_thai)
                } else {
                    requireContext().getString(R.string.settings_label_english)
                }

        // If building the row throws, the stack trace is printed and the array is returned without
        // that row, so the list shows no rows.
        try {
            res.put(JSONObject().apply {
                put("type", "switch_language")
                put("icon", "\uf1ab")
                put("name", getString(R.string.settings_label_switch_language))
                put("text_next", languageText)
                put("next", true)
                put("line", false)
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return res
    }
}
