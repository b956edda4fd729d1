/*
 * Binds a JSON array of settings rows to a RecyclerView. Rows whose type is show_identification or
 * voip use a switch layout, and every other row uses a plain body layout. The identification
 * switch goes through onCheckedChanged, which checks the call-log permission and then the overlay
 * permission before it writes the show_identification preference and rebinds every row. The voip
 * switch has its own lambda instead, which writes show_voip and registers the messaging token with
 * the ADA service. The onBind flag stays raised for the whole of onBindViewHolder, so switch
 * changes made while binding are not treated as user input.
 */
package gable.sto.adaarchitecture.ui.profile.subsettings.adapter

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessaging
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adaarchitecture.utils.SharedPreferencesUtil
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADASuccessListener
import org.json.JSONArray

class SettingsShowCallAdapter(ctx: Context, data: JSONArray) :
    RecyclerView.Adapter<SettingsShowCallAdapter.ViewHolder>(),
    CompoundButton.OnCheckedChangeListener {

    /**
     * Each element must be a JSON object, because getItemViewType and onBindViewHolder read it by
     * position with getJSONObject, which throws on a non-object entry.
     */
    private var mData: JSONArray? = data
    var context: Context? = ctx
    var ada: ADA? = ADA(ctx, LanguageHelper.getApplicationLanguage(ctx))
    /**
     * True while onBindViewHolder runs and false once it returns; onCheckedChanged does nothing
     * while it is true.
     */
    private var onBind = true

    /**
     * Handles only the show_identification switch. Turning it on needs two grants in order:
     * without READ_CALL_LOG the permission is requested, otherwise without overlay permission the
     * overlay settings screen opens, and only when both are held is true saved. Turning it off
     * always saves false. Context must be an Activity, and a MainActivity for the overlay step, or
     * the casts throw.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (!onBind) {
            if (isChecked) {
                if (ContextCompat.checkSelfPermission(
                        context!!,
                        Manifest.permission.READ_CALL_LOG
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Nothing is saved on this path, so the stored preference keeps its old value
                    // while the request is pending.
                    ActivityCompat.requestPermissions(
                        context!! as Activity,
                        arrayOf(
                            Manifest.permission.READ_CALL_LOG
                        ), 101
                    )
                } else if (!Settings.canDrawOverlays(context!!)) {
                    val intent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context!!.packageName),
                    )
                    (context as MainActivity).startActivityForResult(intent, 201)
                } else {
                    SharedPreferencesUtil(context!!).saveValue(
                        "show_identification",
                        isChecked,
                    )
                    // Rebinding every row lets the call_status row switch its description between
                    // the enabled and disabled labels.
                    notifyDataSetChanged()
                }
            } else {
                SharedPreferencesUtil(context!!).saveValue(
                    "show_identification",
                    false,
                )
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): ViewHolder {
        // itemType comes from getItemViewType: 1 inflates the switch layout, and any other value
        // inflates the empty-body layout.
        val view = if (itemType == 1) {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.custom_settings_show_call, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.custom_settings_empty_body, parent, false)
        }
        return ViewHolder(view, itemType)
    }

    class ViewHolder(view: View, type: Int) : RecyclerView.ViewHolder(view) {
        var tvIconShowCall: TextView? = null
        var tvTitleShowCall: TextView? = null
        var tvDescShowCall: TextView? = null
        var tvNextShowCall: TextView? = null
        var lineShowCall: View? = null
        var swIdentificationShowCall: Switch? = null
        var tvName: TextView? = null
        var tvDesc: TextView? = null
        var tvIcon: TextView? = null

        init {
            // Each layout only has part of these views; the others stay null
            tvIconShowCall = view.findViewById(R.id.icon_settings_show_call) as TextView?
            tvTitleShowCall = view.findViewById(R.id.title_settings_show_call) as TextView?
            tvDescShowCall = view.findViewById(R.id.desc_settings_show_call) as TextView?
            tvNextShowCall = view.findViewById(R.id.ic_next_settings_show_call) as TextView?
            lineShowCall = view.findViewById(R.id.line_settings_show_call) as View?
            swIdentificationShowCall = view.findViewById(R.id.switch_show_call) as Switch?
            tvName = view.findViewById(R.id.title_settings_body) as TextView?
            tvDesc = view.findViewById(R.id.desc_settings_body) as TextView?
            tvIcon = view.findViewById(R.id.icon_settings_body) as TextView?
        }
    }

    /**
     * Example: a row of type voip or show_identification gives 1, while call_status,
     * call_goto_setting or a row with no type key gives 2.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mData?.getJSONObject(position)?.optString("type") != "show_identification"
            && mData?.getJSONObject(position)?.optString("type") != "voip"
        ) {
            2
        } else {
            1
        }
    }

    override fun getItemCount(): Int {
        return mData!!.length()
    }

    override fun onBindViewHolder(holder: ViewHolder, posisiton: Int) {
        // Raised first so that every isChecked change below, including state restored on a
        // recycled row, is ignored by onCheckedChanged until the flag is lowered at the end.
        onBind = true
        val obj = mData!!.getJSONObject(posisiton)
        // Only the presence of desc decides visibility; INVISIBLE keeps the view's space in the
        // layout.
        if (obj.has("desc")) {
            holder.tvDescShowCall?.visibility = View.VISIBLE
            holder.tvDescShowCall?.text = if (obj.has("desc")) {
                obj.getString("desc")
            } else null
        } else {
            holder.tvDescShowCall?.visibility = View.INVISIBLE
        }
        // Visibility changes only when next is present, so a row without the key keeps whatever
        // visibility the recycled holder had.
        if (obj.has("next")) {
            if (obj.getBoolean("next")) {
                holder.tvNextShowCall?.visibility = View.VISIBLE
                holder.tvNextShowCall?.text = if (obj.has("text_next")) {
                    obj.getString("text_next")
                } else null
            } else {
                holder.tvNextShowCall?.visibility = View.GONE
            }
        }
        // Same rule as next: without a line key the divider keeps its recycled visibility.
        if (obj.has("line")) {
            if (obj.getBoolean("line")) {
                holder.lineShowCall?.visibility = View.VISIBLE
            } else {
                holder.lineShowCall?.visibility = View.GONE
            }
        }
        // voip rows read and write show_voip and use a lambda listener, so onBind does not gate
        // them.
        if (obj.has("type") && obj.getString("type") == "voip") {
            val isEnabledCall =
                SharedPreferencesUtil(context!!).getBoolean("show_voip", false)
            holder.tvIconShowCall?.text = if (obj.has("icon")) {
                obj.getString("icon")
            } else {
                null
            }
            holder.tvTitleShowCall?.text = if (obj.has("name")) {
                obj.getString("name")
            } else {
                null
            }
            holder.swIdentificationShowCall?.isChecked = isEnabledCall!!
            // Turning the switch on fetches the messaging token. Once the token arrives, a loading
            // dialog shows while the ADA service registers it, and either callback closes the
            // dialog. Turning it off only saves the preference.
            holder.swIdentificationShowCall?.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    FirebaseMessaging.getInstance().token.addOnSuccessListener {
                        val dialogHelper = context?.let { ctx -> DialogHelper(ctx) }
                        dialogHelper?.loadingDialog()
                        ada?.service?.registerVoip(it, object : ADASuccessListener {
                            override fun onSuccess() {
                                dialogHelper?.dismissDialog()
                            }

                            override fun onFail() {
                                dialogHelper?.dismissDialog()
                            }
                        })
                    }
                }
                // Runs synchronously for both states, so show_voip is written before the token
                // lookup or the registration completes.
                SharedPreferencesUtil(context!!).saveValue("show_voip", isChecked)
            }
        } else {
            // Read here for both the switch row and the call_status row.
            val isEnabledCall =
                SharedPreferencesUtil(context!!).getBoolean("show_identification", false)
            if (getItemViewType(posisiton) == 1) {
                holder.tvIconShowCall?.text = if (obj.has("icon")) {
                    obj.getString("icon")
                } else {
                    null
                }
                holder.tvTitleShowCall?.text = if (obj.has("name")) {
                    obj.getString("name")
                } else {
                    null
                }

                // Attached before isChecked is set so a listener left by a recycled row cannot
                // fire; onBind is still true, so this adapter's handler ignores the change.
                holder.swIdentificationShowCall?.setOnCheckedChangeListener(this)

                // If overlay permission has been withdrawn, a stored true is reset here: the
                // switch is unchecked and false is saved explicitly, because onCheckedChanged
                // ignores this change while onBind is true.
                isEnabledCall?.let {
                    holder.swIdentificationShowCall?.isChecked = it
                    if (!Settings.canDrawOverlays(context!!)) {
                        holder.swIdentificationShowCall?.isChecked = false
                        SharedPreferencesUtil(context!!).saveValue(
                            "show_identification",
                            false
                        )
                    }
                }

            } else {
                holder.tvIcon?.text = if (obj.has("icon")) {
                    obj.getString("icon")
                } else null
                holder.tvName?.text = if (obj.has("name")) {
                    obj.getString("name")
                } else null
                if (obj.has("type")) {
                    if (obj.getString("type") == "call_status") {
                        // Shows the stored show_identification value, which onCheckedChanged
                        // refreshes through notifyDataSetChanged.
                        holder.tvDesc?.text = if (isEnabledCall!!) {
                            context?.getString(R.string.label_enabled)
                        } else {
                            context?.getString(R.string.label_disable)
                        }
                    } else if (obj.getString("type") == "call_goto_setting") {
                        // Opens this app's overlay permission screen without a result callback,
                        // unlike the switch path in onCheckedChanged.
                        holder.itemView.setOnClickListener {
                            val intent = Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context!!.packageName),
                            )

                            // The new-task flag lets the settings screen start as its own task.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            (context as MainActivity).startActivity(intent)
                        }
                    }
                }
            }
        }
        // Fonts are applied to the views of both layouts on every bind; views missing from the
        // inflated layout are passed as null.
        FontHelper.setFontAwesome(
            context!!,
            holder.tvIconShowCall,
            holder.tvNextShowCall,
            holder.tvIcon
        )
        FontHelper.setFontRegular(
            context!!,
            holder.tvTitleShowCall,
            holder.tvDescShowCall,
            holder.swIdentificationShowCall,
            holder.tvName,
            holder.tvDesc
        )
        // Lowered last so that only later user changes reach onCheckedChanged.
        onBind = false
    }
}
