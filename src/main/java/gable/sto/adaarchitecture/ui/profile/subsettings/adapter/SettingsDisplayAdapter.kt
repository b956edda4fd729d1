/*
 * Renders settings rows from a JSON array in which each object's optional keys set a row's icon,
 * title, description, trailing text and divider. A click reads the row's "type" and passes it to
 * checkTypeDisplay. Only "switch_language" does anything: it opens a confirmation dialog, and on
 * confirm flips the app language between English and Thai and restarts the app at SplashScreen.
 * The context must be an Activity, because both the click handler and the restart cast it.
 */
package gable.sto.adaarchitecture.ui.profile.subsettings.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.SplashScreen
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.utils.ADALanguage

import org.json.JSONArray
import org.json.JSONException

class SettingsDisplayAdapter(ctx: Context, data: JSONArray) : RecyclerView.Adapter<SettingsDisplayAdapter.ViewHolder>() {

    private val context: Context = ctx
    private val mData: JSONArray = data
    /**
     * Created once per adapter and reused for every confirmation dialog.
     */
    private val dialog: DialogHelper = DialogHelper(context)
    /**
     * Built with whichever application language is set when the adapter is created.
     */
    private val ada: ADA = ADA(context, LanguageHelper.getApplicationLanguage(context))

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.custom_settings_display, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = mData.length()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val jsonObject = mData.getJSONObject(position)

        // A missing "icon" or "name" sets the text to null, which clears text left in a recycled
        // row.
        holder.tvIconDisplay?.text = if(jsonObject.has("icon")) jsonObject.getString("icon") else null
        holder.tvTitleDisplay?.text = if(jsonObject.has("name")) jsonObject.getString("name") else null

        if(jsonObject.has("desc")) {
            holder.tvDescDisplay?.visibility = View.VISIBLE
            holder.tvDescDisplay?.text = if(jsonObject.has("desc")) jsonObject.getString("desc") else null
        }
        else{
            // INVISIBLE hides the description but keeps its space, so rows without "desc" keep the
            // same layout.
            holder.tvDescDisplay?.visibility = View.INVISIBLE
        }

        // When "next" is absent, this block leaves the trailing view's visibility as the layout or
        // the previous bind left it.
        if(jsonObject.has("next")) {
            if(jsonObject.getBoolean("next")) {
                holder.tvNextDisplay?.visibility = View.VISIBLE
                holder.tvNextDisplay?.text = if(jsonObject.has("text_next")) jsonObject.getString("text_next") else null
            }
            else{
                holder.tvNextDisplay?.visibility = View.INVISIBLE
            }
        }

        // A false "line" uses GONE, which removes the divider's space, unlike the INVISIBLE used
        // for the description and the trailing text.
        if(jsonObject.has("line")) {
            if(jsonObject.getBoolean("line")) {
                holder.lineDisplay?.visibility = View.VISIBLE
            }
            else{
                holder.lineDisplay?.visibility = View.GONE
            }
        }

        // The listener captures this bind's jsonObject, so the click acts on the row's current
        // data. Rows without "type" ignore clicks.
        holder.itemView.setOnClickListener {
            (context as Activity).runOnUiThread {
                if(jsonObject.has("type")) {
                    try {
                        val type = jsonObject.getString("type")
                        checkTypeDisplay(type)
                    }
                    catch (exc: JSONException) {
                        // A JSONException while reading "type" is only printed, and the click has
                        // no effect.
                        exc.printStackTrace()
                    }
                }
            }
        }
        FontHelper.setFontAwesome(context, holder.tvIconDisplay)
        FontHelper.setFontRegular(context, holder.tvTitleDisplay, holder.tvDescDisplay, holder.tvNextDisplay)
    }

    /**
     * Any type string other than "switch_language" is ignored.
     */
    private fun checkTypeDisplay(type: String) {
        if (type == "switch_language") {
            this.switchLanguage()
        }
    }

    private fun switchLanguage() {

        val title: String = context.getString(R.string.settings_label_switch_language)
        val message: String = context.getString(R.string.settings_label_change_language)
        val positive: String = context.getString(R.string.settings_label_change)
        val negative: String = context.getString(R.string.dialog_default_negative)

        dialog.confirmDialog(title, message, object : DialogHelper.ConfirmListener {
            // The toggle flips between the two languages: ENGLISH becomes THAI, and any other
            // current value becomes ENGLISH.
            override fun onPositive() {
                // Toggle between English and Thai, then restart from the splash screen
                if (LanguageHelper.getApplicationLanguage(context) == ADALanguage.ENGLISH) {
                    LanguageHelper.setApplicationLanguage(context, ADALanguage.THAI)
                } else {
                    LanguageHelper.setApplicationLanguage(context, ADALanguage.ENGLISH)
                }

                // Starting SplashScreen and then calling finishAffinity closes this activity and
                // the ones below it in the task. The app then restarts under the newly saved
                // language.
                val intent = Intent(this@SettingsDisplayAdapter.context, SplashScreen::class.java)
                this@SettingsDisplayAdapter.context.startActivity(intent)
                (context as Activity).finishAffinity()
            }

            // Cancelling leaves the language unchanged.
            override fun onNegative() {

            }
        }, positive, negative)
    }

    /**
     * The fields are nullable, so binding reaches them only through safe calls, and a view missing
     * from the layout is skipped.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvIconDisplay: TextView? = null
        var tvTitleDisplay: TextView? = null
        var tvDescDisplay: TextView? = null
        var tvNextDisplay: TextView? = null
        var lineDisplay: View? = null

        init {
            tvIconDisplay = v.findViewById(R.id.icon_settings_display)
            tvTitleDisplay = v.findViewById(R.id.title_settings_display)
            tvDescDisplay = v.findViewById(R.id.desc_settings_display)
            tvNextDisplay = v.findViewById(R.id.ic_next_settings_display)
            lineDisplay = v.findViewById(R.id.line_settings_display)
        }
    }

}
