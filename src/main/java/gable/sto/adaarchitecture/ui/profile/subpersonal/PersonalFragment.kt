/*
 * Builds a profile screen that lists a contact user's personal details. onCreateView reads the
 * serialized user from the fragment arguments and turns it into a JSONArray of display rows
 * through getFullContactDisplay, using the app language. That array goes to PersonalAdapter on a
 * vertical RecyclerView. A background task loads the ADA theme and posts its bgColor to the app
 * bar icons and title on the UI thread. The app bar's left icon goes back, and the right icon is
 * hidden.
 */
package gable.sto.adaarchitecture.ui.profile.subpersonal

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
import gable.sto.adaarchitecture.ui.profile.subpersonal.adapter.PersonalAdapter
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADATrackScreen

import org.json.JSONArray

class PersonalFragment : Fragment() {

    private var ada: ADA? = null

    private var user: ADAContactUser? = null

    private var dialog: DialogHelper? = null

    private var theme: ADAUserTheme? = null

    private var mRecyclerViewPersonal: RecyclerView? = null
    private lateinit var mAdapter: RecyclerView.Adapter<*>
    private lateinit var mLayoutManager: RecyclerView.LayoutManager

    /**
     * Filled from user in onCreateView and handed to PersonalAdapter; stays null when the
     * arguments carry no "user" entry.
     */
    private var listPersonalData: JSONArray? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_personal, container, false)
        val context = context

        ada = ADA(
            context,
            LanguageHelper.getApplicationLanguage(context!!)
        )
        // track screen for analytic purpose
        ada?.service?.trackScreenName(getString(R.string.global_tracker), ADATrackScreen.PERSONAL_SCREEN)

        dialog = DialogHelper(context)

        // get arguments
        val bundle = arguments

        if(bundle != null) {
            //get user
            if(bundle.containsKey("user")) {
                // The cast assumes the "user" entry holds an ADAContactUser; a value of any other
                // type throws ClassCastException.
                user = bundle.getSerializable("user") as ADAContactUser
            }
        }

        // The theme is read off the main thread, so view changes are posted back through
        // runOnUiThread; if the fragment has no activity by then, the colors are not applied.
        AsyncTask.execute {
            if (this@PersonalFragment.context != null || theme != null) {
                theme = ada?.theme
                // Color.parseColor expects a string such as "#RRGGBB" and throws
                // IllegalArgumentException on anything it cannot parse.
                if (theme?.bgColor != null) activity?.runOnUiThread ({
                    view.findViewById<ImageView>(R.id.abIconLeft).setColorFilter(Color.parseColor(theme?.bgColor))
                    view.findViewById<ImageView>(R.id.abIconRight).setColorFilter(Color.parseColor(theme?.bgColor))

                    view.findViewById<TextView>(R.id.abTitle).setTextColor(Color.parseColor(theme?.bgColor))
                })
            }
        }

        view.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            activity?.onBackPressed()
        }

        // Init AppBar
        view.findViewById<TextView>(R.id.abTitle).text = context.getString(R.string.personal_label_personal)
        view.findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE // Hide

        if(context != null) {
            listPersonalData = user?.let { it.getFullContactDisplay(it, LanguageHelper.getApplicationLanguage(context)) }
        }

        mRecyclerViewPersonal = view.findViewById(R.id.recycler_view_personal)
        mLayoutManager = LinearLayoutManager(context)
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip full
        // relayouts.
        mRecyclerViewPersonal?.setHasFixedSize(true)
        mRecyclerViewPersonal?.layoutManager = mLayoutManager
        // Requires a "user" argument; without it listPersonalData is null and the !! throws
        // NullPointerException.
        mAdapter = PersonalAdapter(context, listPersonalData!!)
        mRecyclerViewPersonal?.adapter = mAdapter
        mRecyclerViewPersonal?.requestLayout()

        // Init font
        FontHelper.setFontBold(context, view.findViewById(R.id.abTitle))


        return view
    }

    companion object {

        fun newInstance() =
            PersonalFragment()
    }

}
