/*
 * Drives a settings screen in a RecyclerView from a JSONArray: each element is either a header row
 * (has a "header" key) or a body row. Rows are inflated and bound from their JSON keys, and
 * tapping a body row reads its "type" string and dispatches to one handler. Handlers open settings
 * fragments through MainActivity, show DialogHelper dialogs, clear the ADA cache, open a Custom
 * Tab, launch an email chooser, or compare this build with values fetched from Firebase Remote
 * Config. The context passed in must be a MainActivity for navigation and an Activity for click
 * handling.
 */
package gable.sto.adaarchitecture.ui.profile.subsettings.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.jaredrummler.android.device.DeviceName

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.profile.subsettings.AddOnApplicationFragment
import gable.sto.adaarchitecture.ui.profile.subsettings.SettingsDisplayFragment
import gable.sto.adaarchitecture.ui.profile.subsettings.SettingsShowCallFragment
import gable.sto.adaarchitecture.ui.profile.subsettings.SettingsVersionFragment
import gable.sto.adaarchitecture.ui.profile.subsettings.SettingsVoipFragment
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAVersion

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONException

/**
 * vs is the version list, ordered so that its first entry is treated as the newest for release
 * notes.
 */
class SettingsAdapter(ctx: Context, data: JSONArray, vs: List<ADAVersion>) : RecyclerView.Adapter<SettingsAdapter.ViewHolder>() {
    private val context: Context
    /**
     * Nullable by type, but the init block always assigns the non-null constructor argument.
     */
    private val mData: JSONArray?
    private val dialog: DialogHelper
    /**
     * Built once with the app's current language and used only to clear the cache.
     */
    private val ada: ADA
    private val listVersion: List<ADAVersion>
    /**
     * Assigned lazily on each version check and stays null until one runs.
     */
    private var mFirebaseRemoteConfig: FirebaseRemoteConfig? = null

    /**
     * type true binds the header views; otherwise the body views. The other group stays null, so
     * binding reaches every view through safe calls.
     */
    inner class ViewHolder(v: View, type: Boolean) : RecyclerView.ViewHolder(v) {
        var tvHeader: TextView? = null
        var lineHeader: View? = null

        var tvIconBody: TextView? = null
        var tvTitleBody: TextView? = null
        var tvDescBody: TextView? = null
        var tvNextBody: TextView? = null
        var lineBody: View? = null

        init {
            if (type) {
                tvHeader = v.findViewById(R.id.titleSettingsHeader)
                lineHeader = v.findViewById(R.id.lineSettingsHeader)
            } else {
                tvIconBody = v.findViewById(R.id.icon_settings_body)
                tvTitleBody = v.findViewById(R.id.title_settings_body)
                tvDescBody = v.findViewById(R.id.desc_settings_body)
                tvNextBody = v.findViewById(R.id.ic_next_settings_body)
                lineBody = v.findViewById(R.id.line_settings_body)
            }
        }
    }

    /**
     * The second parameter is the view type, which equals the adapter position because
     * getItemViewType returns the position. That lets this method read the row's JSON to pick a
     * layout, and it gives every row its own type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): SettingsAdapter.ViewHolder {
        var holder: ViewHolder? = null
        try {
            val type = mData?.getJSONObject(position)
            if (type!!.has("header")) {
                holder = ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.custom_settings_header,
                        parent,
                        false
                    ), true
                )
            } else {
                holder = ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.custom_settings_body,
                        parent,
                        false
                    ), false
                )
            }
        } catch (e: Exception) {
            // On a failure holder stays null, and the !! below then throws a NullPointerException.
            e.printStackTrace()
        }
        return holder!!
    }

    override fun getItemCount(): Int {
        // Row count is the JSON array length; mData is never null here.
        return mData?.length()!!
    }

    /**
     * Maps a row's "type" value to its handler. Unknown or empty values do nothing.
     */
    private fun checkTypeSettings(type: String) {
        when (type) {
            "show_call" -> showCall()
            "add_on" -> addOn()
            "clear_cache" -> clearCacheData()
            "display" -> display()
            "voip" -> voip()
            "contact_us" -> contactUs()
            "version" -> version()
            "what_new" -> whatNew()
            "check_new_version" -> checkNewVersion()
            "privacy_policy" -> privacyPolicy()
        }
    }

    /**
     * Any JSON error aborts the rest of the binding for the row. For example, a header without a
     * "line" key throws at getBoolean, so neither the name nor the fonts are applied.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val data = mData?.getJSONObject(position)
            if (data!!.has("header")) {
                if (data.getBoolean("line")) holder.lineHeader?.visibility = View.VISIBLE else holder.lineHeader?.visibility =
                    View.GONE
                holder.tvHeader?.text = if (data.has("name")) data.getString("name") else null
            } else {
                // A missing "icon" or "name" leaves the TextView empty rather than failing.
                holder.tvIconBody?.text = if (data.has("icon")) data.getString("icon") else null
                holder.tvTitleBody?.text = if (data.has("name")) data.getString("name") else null

                if (data.has("desc")) {
                    holder.tvDescBody?.visibility = View.VISIBLE
                    holder.tvDescBody?.text = if (data.has("desc")) data.getString("desc") else null
                } else {
                    // INVISIBLE keeps the description's space, so rows with and without "desc"
                    // keep the same layout.
                    holder.tvDescBody?.visibility = View.INVISIBLE
                }

                // With no "next" key the arrow keeps the visibility from the layout.
                if (data.has("next")) {
                    if (data.getBoolean("next")) {
                        holder.tvNextBody?.visibility = View.VISIBLE
                        holder.tvNextBody?.text = "\uF105"
                    } else {
                        holder.tvNextBody?.visibility = View.INVISIBLE
                    }
                }

                if (data.has("line")) if (data.getBoolean("line")) holder.lineBody?.visibility = View.VISIBLE else holder.lineBody?.visibility =
                    View.GONE

                // The listener captures this row's JSON, so a tap dispatches on the "type" of the
                // row that was bound here.
                holder.itemView.setOnClickListener {
                    (context as Activity).runOnUiThread(Runnable {
                        if (data.has("type")) {
                            try {
                                val type = data.getString("type")
                                checkTypeSettings(type)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                        }
                    })
                }
            }

            // Runs for both row kinds. Views that the holder did not look up are passed as null.
            FontHelper.setFontAwesome(context, holder.tvIconBody, holder.tvNextBody)
            FontHelper.setFontRegular(context, holder.tvHeader, holder.tvTitleBody, holder.tvDescBody)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returning the position makes onCreateViewHolder see the position again. Holders are
     * therefore never shared between rows, and stale visibility from another row cannot leak in.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    private fun addOn() {
        val fragment = AddOnApplicationFragment.newInstance()
        (context as MainActivity).addFragment(fragment)
    }

    private fun voip() {
        val fragment = SettingsVoipFragment.newInstance()
        (context as MainActivity).addFragment(fragment)
    }

    private fun privacyPolicy() {
        val customTabsIntent = CustomTabsIntent.Builder().build()
        // Opens the privacy policy page in a Custom Tab instead of a WebView.
        customTabsIntent.launchUrl(context, Uri.parse("https://www.vendor.example/about/privacy-policy/"))
    }

    /**
     * Runs after the property initializers, so mFirebaseRemoteConfig is already null when this
     * executes.
     */
    init {
        context = ctx
        mData = data
        dialog = DialogHelper(context)
        listVersion = vs
        ada = ADA(context, LanguageHelper.getApplicationLanguage(context))
    }

    private fun showCall() {
        val fragment = SettingsShowCallFragment.newInstance()
        (context as MainActivity).addFragment(fragment)
    }

    private fun checkNewVersion() {
        // The Remote Config instance is fetched anew on each tap. The settings built here carry no
        // custom values.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .build()
        mFirebaseRemoteConfig?.setConfigSettingsAsync(configSettings)

        // The reads below run once the fetch completes; if it fails they use whatever values are
        // already active, which may be defaults.
        mFirebaseRemoteConfig?.fetchAndActivate()?.addOnCompleteListener((context as Activity)) { task ->
            task.isSuccessful

        // These keys are read only after fetchAndActivate completes, because everything below runs
        // inside the completion listener.
        val newText = mFirebaseRemoteConfig?.getString("current_app_version");
        // getLong yields the remote version code to compare against this build's code.
        val newCode = mFirebaseRemoteConfig?.getLong("current_app_version_code")

        // Version code and name of this build
        val currentCode = 143L
        val currentVersion = "1.2.74"

        var desc: String?
        if (listVersion.isNotEmpty()) {
            // The release note of the newest version becomes the dialog body. With an empty list
            // desc is null and the dialog shows "".
            desc = listVersion[0].note
        } else desc = arrayOfNulls<String>(1)[0]

        // Example: a remote code of 150 is above 143, so the update prompt appears. A remote code
        // of 143 or less shows the "already latest" dialog with the local version name.
        if (currentCode < newCode!!) {
            dialog.confirmDialog(String.format(context.getString(R.string.settings_label_version_title_now), newText),
                desc ?: "",
                object : DialogHelper.ConfirmListener {
                    override fun onPositive() {
                        val appPackageName = context.packageName
                        try {
                            // The market scheme opens the store app. When no activity handles it,
                            // ActivityNotFoundException falls back to the web store page.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                        } catch (anfe: android.content.ActivityNotFoundException) {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                        }
                    }

                    override fun onNegative() {

                    }
                },
                context.getString(R.string.settings_label_version_update_now),
                context.getString(R.string.settings_label_version_update_later))
        } else if (currentCode >= newCode) {
            dialog.warningDialog(String.format(context.getString(R.string.settings_label_version_title_old), currentVersion),
                context.getString(R.string.settings_label_version_latest_update),
                object : DialogHelper.WarningListener {
                    override fun onPositive() {

                    }
                },
                context.getString(R.string.settings_label_version_ok))
        }
        }
    }

    private fun version() {
        val fragment = SettingsVersionFragment.newInstance()
        val data = Bundle()
        // The cast succeeds only if the runtime list implements Serializable, which ArrayList
        // does. Otherwise it throws ClassCastException.
        data.putSerializable("list_version", listVersion as Serializable)
        fragment.arguments = data

        (context as MainActivity).addFragment(fragment)
    }

    private fun whatNew() {
        // Shows the newest version's note, or an empty body when there are no versions.
        dialog.warningDialog(String.format(context.getString(R.string.settings_label_what_new)),
            listVersion.firstOrNull()?.note ?: "",
            object : DialogHelper.WarningListener {
                override fun onPositive() {

                }
            },
            context.getString(R.string.settings_label_version_ok))
    }

    private fun contactUs() {
        // DeviceName resolves the marketing name asynchronously, and the email is built inside its
        // callback.
        DeviceName.with(context)
            .request { info, error ->
                val mDeviceName = info.name
                val deviceOS = Build.VERSION.SDK_INT.toString()

                val app = context.getString(R.string.app_name)
                // Three leading newlines leave space above the device details for the user to
                // type. The version string is written in by hand.
                val body = "\n" +
                        "\n" +
                        "\n" +
                        "Device Name: " + mDeviceName + "\n" +
                        "Device OS: " + deviceOS + "\n" +
                        app + " Version: 1.2.74"

                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.type = "plain/text"
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@vendor.example"))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
                emailIntent.putExtra(Intent.EXTRA_TEXT, body)
                // A chooser lets the user pick a mail app. ACTION_SEND with EXTRA_EMAIL fills in
                // the recipient.
                context.startActivity(Intent.createChooser(emailIntent, "Send mail..."))
            }
    }

    private fun display() {
        val fragment = SettingsDisplayFragment.newInstance()
        (context as MainActivity).addFragment(fragment)
    }

    private fun clearCacheData() {
        if (dialog != null) {
            // The cache is cleared only after the user confirms. A toast then reports that it
            // finished.
            dialog.confirmDialog(context.getString(R.string.settings_label_clear_cache_now),
                context.getString(R.string.settings_label_clear_cache_data),
                object : DialogHelper.ConfirmListener {
                    override fun onPositive() {
                        ada.clearCache()
                        Toast.makeText(context, context.getString(R.string.settings_label_clear_cache_data_finish), Toast.LENGTH_SHORT).show()
                    }

                    override fun onNegative() {
                    }
                },
                context.getString(R.string.settings_label_clear_cache),
                context.getString(R.string.dialog_default_negative))
        }
    }
}
