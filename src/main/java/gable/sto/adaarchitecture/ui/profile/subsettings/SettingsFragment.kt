/*
 * Shows the main settings screen as a list. onCreateView inflates the layout, tints the toolbar
 * from the stored user theme on a background thread, shows a loading dialog and asks
 * SettingsPresenter for all versions; the fragment itself is the SettingsListener that receives
 * the answer. onListVersion then builds a SettingsAdapter from the fixed rows of settingsFunction
 * plus that version list, while onVersionException dismisses the dialog and shows the error
 * instead. onCreateView also sets up Firebase Remote Config with a default value and starts a
 * fetch.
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
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.profile.subsettings.adapter.SettingsAdapter
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.db.ADAVersion

import org.json.JSONArray
import org.json.JSONObject

class SettingsFragment : Fragment(), SettingsListener {
    private var recyclerViewSettings: RecyclerView? = null
    /**
     * Assigned only inside onListVersion, so reading it before the version list arrives throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: RecyclerView.Adapter<*>
    private lateinit var mLayoutManager: RecyclerView.LayoutManager
    private var settingsPresenter: SettingsPresenter? = null
    private var ada: ADA? = null
    /**
     * Last list passed to onListVersion; it goes to SettingsAdapter together with the row
     * definitions from settingsFunction.
     */
    private var version: MutableList<ADAVersion>? = null
    private var dialog: DialogHelper? = null
    /**
     * Filled from ada.theme by the background task in onCreateView; null until that task has read
     * it.
     */
    private var theme: ADAUserTheme? = null

    companion object {
        fun newInstance() = SettingsFragment()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)

        ada = ADA(context)
        dialog = DialogHelper(requireContext())

        // Reads the user theme off the main thread, then tints the toolbar icons and title with
        // its bgColor on the main thread. Without a stored bgColor the toolbar keeps its default
        // tint.
        AsyncTask.execute {
            if (context != null || theme != null) {
                theme = ada?.theme
                val bgColor = theme?.bgColor

                if (bgColor != null) {
                    activity?.runOnUiThread {
                        // bgColor must be a string Color.parseColor accepts, such as "#RRGGBB", or
                        // this throws IllegalArgumentException on the UI thread.
                        view.findViewById<ImageView>(R.id.abIconLeft).setColorFilter(Color.parseColor(bgColor))
                        view.findViewById<ImageView>(R.id.abIconRight).setColorFilter(Color.parseColor(bgColor))
                        view.findViewById<TextView>(R.id.abTitle).setTextColor(Color.parseColor(bgColor))
                    }
                }
            }
        }

        // The loading dialog stays up until onListVersion dismisses it. If the version call fails,
        // onVersionException dismisses it and shows a toast.
        if (context != null) {
            dialog?.loadingDialog()
            // The dialog is shown before the request starts, so even a fast reply finds a dialog
            // to dismiss; passing this as the listener routes the reply to onListVersion or
            // onVersionException.
            settingsPresenter = SettingsPresenter(requireContext(), this)
            settingsPresenter?.getAllVersion()
        }

        // The left toolbar icon acts as back navigation.
        view.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            activity?.onBackPressed()
        }

        view.findViewById<TextView>(R.id.abTitle).text = requireContext().getString(R.string.settings_label_settings)
        view.findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE

        recyclerViewSettings = view.findViewById(R.id.recyclerViewSettings)

        //font
        FontHelper.setFontBold(requireContext(), view.findViewById(R.id.abTitle))

        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // Fetches inside the 3600-second (one hour) window return the cached values instead of
        // contacting the server again.
        val configSettings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build()

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)

        val defaultConfig = mutableMapOf<String, Any>()
        // Until a fetch activates a remote value, application_add_on reads as "[]", the text of an
        // empty JSON array.
        defaultConfig["application_add_on"] = "[]"
        mFirebaseRemoteConfig.setDefaultsAsync(defaultConfig)

        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            task.isSuccessful
        }

        return view
    }

    override fun onListVersion(list: MutableList<ADAVersion>?) {
        // A null context means the fragment is no longer attached, and the result is then ignored.
        if (context != null) {
            dialog?.dismissDialog()

            // RecyclerView and its adapter must be set from the main thread, so this block runs
            // there whatever thread delivered the callback.
            activity?.runOnUiThread {
                version = list

                mLayoutManager = LinearLayoutManager(context)
                recyclerViewSettings?.setHasFixedSize(true)
                recyclerViewSettings?.layoutManager = mLayoutManager

                // The list must be non-null: version!! throws NullPointerException when the
                // presenter reports a null list.
                mAdapter = SettingsAdapter(requireContext(), settingsFunction(), version!!)
                recyclerViewSettings?.adapter = mAdapter
                recyclerViewSettings?.requestLayout()
            }
        }
    }

    /**
     * Both dismissing the dialog and showing the toast touch views, so they run on the UI thread;
     * a null ex gives the text "Error: null".
     */
    override fun onVersionException(ex: Exception?) {
        activity?.runOnUiThread {
            dialog?.dismissDialog()
            Toast.makeText(context, "Error: ${ex?.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Builds the fixed row definitions for SettingsAdapter as JSON objects. Header rows
     * (header=true, no icon) start a section; other rows carry a type key, an icon string, a
     * localized name and the next and line flags, and the version row adds a desc. The rows come
     * back in display order.
     */
    private fun settingsFunction(): JSONArray {
        val arr = JSONArray()
        try {
            val objGeneral = JSONObject()
            objGeneral.put("header", true)
            objGeneral.put("type", "general")
            objGeneral.put("name", getString(R.string.settings_label_general))
            objGeneral.put("next", false)
            objGeneral.put("line", false)

            val objClearCache = JSONObject()
            objClearCache.put("type", "clear_cache")
            objClearCache.put("icon", "\uf014")
            objClearCache.put("name", getString(R.string.settings_label_clear_cache))
            objClearCache.put("next", false)
            objClearCache.put("line", false)

            val objDisplay = JSONObject()
            objDisplay.put("type", "display")
            objDisplay.put("icon", "\uf10b")
            objDisplay.put("name", getString(R.string.settings_label_display_settings))
            objDisplay.put("next", true)
            objDisplay.put("line", false)

            val objShowCall = JSONObject()
            objShowCall.put("type", "show_call")
            objShowCall.put("icon", "\uf095")
            objShowCall.put("name", getString(R.string.settings_label_call_identification_settings))
            objShowCall.put("next", true)
            objShowCall.put("line", false)

            val objVoIP = JSONObject()
            objVoIP.put("type", "voip")
            objVoIP.put("icon", "\uf095")
            objVoIP.put("name", getString(R.string.settings_label_voip))
            objVoIP.put("next", true)
            objVoIP.put("line", false)

            val objAbout = JSONObject()
            objAbout.put("header", true)
            objAbout.put("type", "about")
            objAbout.put("name", getString(R.string.settings_label_about))
            objAbout.put("next", false)
            objAbout.put("line", false)

            val objCheckNew = JSONObject()
            objCheckNew.put("type", "check_new_version")
            objCheckNew.put("icon", "\uf0c2")
            objCheckNew.put("name", getString(R.string.settings_label_check_new_version))
            objCheckNew.put("next", false)
            objCheckNew.put("line", false)

            val objOurVersion = JSONObject()
            objOurVersion.put("type", "version")
            objOurVersion.put("icon", "\uf05a")
            objOurVersion.put("name", getString(R.string.settings_label_version))
            // desc is a fixed literal here, not read from the installed package.
            objOurVersion.put("desc", "1.2.74")
            objOurVersion.put("next", true)
            objOurVersion.put("line", false)

            val objWhatNew = JSONObject()
            objWhatNew.put("type", "what_new")
            objWhatNew.put("icon", "\uf0a3")
            objWhatNew.put("name", getString(R.string.settings_label_what_new))
            objWhatNew.put("next", false)
            objWhatNew.put("line", false)

            val objContactUs = JSONObject()
            objContactUs.put("type", "contact_us")
            objContactUs.put("icon", "\uf003")
            objContactUs.put("name", getString(R.string.settings_label_contact_us))
            objContactUs.put("line", false)
            objContactUs.put("next", false)

            val objAddOn = JSONObject()
            objAddOn.put("type", "add_on")
            objAddOn.put("icon", "\uf1b3")
            objAddOn.put("name", getString(R.string.label_add_on))
            objAddOn.put("line", false)
            objAddOn.put("next", false)

            val objPrivacy = JSONObject()
            objPrivacy.put("type", "privacy_policy")
            objPrivacy.put("icon", "\uf023")
            objPrivacy.put("name", getString(R.string.label_privacy_policy))
            objPrivacy.put("line", false)
            objPrivacy.put("next", false)

            // This order is the on-screen order; contact_us comes after privacy_policy.
            arr.put(objGeneral)
            arr.put(objClearCache)
            arr.put(objDisplay)
            arr.put(objShowCall)
            arr.put(objVoIP)
            arr.put(objAbout)
            arr.put(objCheckNew)
            arr.put(objOurVersion)
            arr.put(objWhatNew)
            arr.put(objAddOn)
            arr.put(objPrivacy)
            arr.put(objContactUs)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return arr
    }

}
