/*
 * Fills a RecyclerView from a JSON array of add-on app entries, each giving a package name,
 * display name and description. On bind it asks PackageManager whether the package is installed
 * and shows a green-bordered badge if it is. It also sets a click handler that launches the
 * installed app with an extra bundle, or otherwise opens the app's store listing. The install
 * check runs again at click time, so an install or uninstall after binding is picked up.
 */
package gable.sto.adaarchitecture.ui.profile.subsettings.adapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.FontHelper

import org.json.JSONArray

class AddOnApplicationAdapter(var context: Context, var data: JSONArray) : RecyclerView.Adapter<AddOnApplicationAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_add_on_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int{
        return this.data.length()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getString throws JSONException when a key is missing, so every entry must carry
        // "package", "application_name" and "description".
        val jsonObject = data.getJSONObject(position)

        val app = jsonObject.getString("package")
        val name = jsonObject.getString("application_name")
        val detail = jsonObject.getString("description")

        holder.tvAppName.setText(name)
        holder.tvAppDetail.setText(detail)

        val pkgManager: PackageManager = context.packageManager
        // Both branches set visibility because recycled holders keep the previous row's state.
        // GONE removes the badge's space, unlike INVISIBLE.
        if(packageInstalled(app, pkgManager)){
            val shape = GradientDrawable()
            shape.setStroke(4, Color.parseColor("#4caf50"))
            shape.cornerRadius = 10.0f
            holder.tvInstalled.setBackground(shape)
            holder.tvInstalled.visibility = View.VISIBLE
        }
        else{
            holder.tvInstalled.visibility = View.GONE
        }

        // Open the installed add-on, otherwise send the user to its store page
        holder.itemView.setOnClickListener {
            val pkgManager: PackageManager = context.packageManager
            if(packageInstalled(app, pkgManager)) {
                // getLaunchIntentForPackage returns null for a package with no launchable
                // activity; in that case the null checks make the click do nothing.
                val intent: Intent? = context.packageManager.getLaunchIntentForPackage(app)
                val data = Bundle()
                data.putString("dataType", "ada-contact-request-info")
                intent?.putExtras(data)
                if (intent != null) context.startActivity(intent)
            }
            else {
                try {
                    // The market: scheme needs an installed store app to handle it. If none is
                    // present, ActivityNotFoundException falls through to the web URL for the same
                    // package id.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)))
                }
                catch (e: ActivityNotFoundException) {
                    context.startActivity(Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + app))
                    )
                }
            }
        }
        // Fonts are reapplied on every bind, including to recycled views.
        FontHelper.setFontRegular(context,holder.tvAppName, holder.tvAppDetail, holder.tvInstalled)
    }

    /**
     * getPackageInfo throws for an unknown package, and any exception here is read as "not
     * installed". Flags 0 asks for basic package info only.
     */
    private fun packageInstalled(packageName: String, packageManager: PackageManager): Boolean {
        return try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: Exception) {
            false
        }
    }
    /**
     * Looks up the three row views once per holder so binding does not repeat findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvAppName:TextView = view.findViewById(R.id.tvAppName)
        var tvAppDetail:TextView = view.findViewById(R.id.tvAppDetail)
        var tvInstalled:TextView = view.findViewById(R.id.tvInstalled)
    }
}
