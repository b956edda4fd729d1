/*
 * Shows the what's-new screen: it inflates the layout, titles the top bar, wires the back arrow to
 * the activity and hides the right icon. The user theme is read from ADA on a background thread.
 * Its bgColor is then applied to the bar on the UI thread through v.post.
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
import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAUserTheme

class SettingsWhatNewFragment : Fragment() {
    private var ada: ADA? = null
    private var dialog: DialogHelper? = null
    private var theme: ADAUserTheme? = null

    private var recyclerViewSettingsWhatNew: RecyclerView? = null
    private lateinit var mAdapter: RecyclerView.Adapter<*>
    private lateinit var mLayoutManager: RecyclerView.LayoutManager
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_settings_what_new, container, false)
        ada = ADA(context)
        dialog = DialogHelper(requireContext())

        val fragment = this

        // The early return fires only when the fragment has neither a context nor a theme already
        // stored.
        AsyncTask.execute {
            if (fragment.context == null) {
                if (fragment.theme == null) {
                    return@execute
                }
            }
            fragment.theme = ada?.theme
            // Runs on the UI thread after the background read, so fragment.theme holds whatever
            // ada?.theme returned.
            v.post {
                v.findViewById<ImageView>(R.id.abIconLeft).setColorFilter(Color.parseColor(fragment.theme?.bgColor))
                v.findViewById<ImageView>(R.id.abIconRight).setColorFilter(Color.parseColor(fragment.theme?.bgColor))
                v.findViewById<TextView>(R.id.abTitle).setTextColor(Color.parseColor(fragment.theme?.bgColor))
            }
        }

        // The back arrow hands control to the activity's back handling, while the right icon is
        // hidden just below.
        v.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            activity?.onBackPressed()
        }

        v.findViewById<TextView>(R.id.abTitle).text = requireContext().getString(R.string.settings_label_what_new)
        v.findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE

        recyclerViewSettingsWhatNew = v.findViewById(R.id.recyclerViewSettingsWhatNew)

        // Applies the bold font to the title after its text has been set.
        FontHelper.setFontBold(requireContext(), v.findViewById<TextView>(R.id.abTitle))

        return v
    }

    companion object {
        /**
         * Returns an instance with no arguments, and this screen reads none.
         */
        fun newInstance() = SettingsWhatNewFragment()
    }
}
