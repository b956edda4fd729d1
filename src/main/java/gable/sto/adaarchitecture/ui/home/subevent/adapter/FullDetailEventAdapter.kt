/*
 * Shows a list of image paths as Glide-loaded thumbnails with a placeholder, and opens
 * FullImageActivity when one is tapped. Each path is turned into a loadable URL by ADA.getGlideUrl
 * for display. The full-screen activity receives the untranslated string under the key "path".
 */
package gable.sto.adaarchitecture.ui.home.subevent.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.FullImageActivity
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA

class FullDetailEventAdapter(ctx: Context, imageLst: List<String>?) : RecyclerView.Adapter<FullDetailEventAdapter.ViewHolder>(){

    private var context: Context = ctx
    private var ada: ADA
    private var listImage: List<String>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val container  = LayoutInflater.from(parent.context).inflate(R.layout.custom_news_feed_category_item_detail_event, parent, false)
        return ViewHolder(container)
    }

    override fun getItemCount(): Int {
        // Requires a non-null list: if the constructor received null, this throws
        // NullPointerException as soon as the RecyclerView asks for the count.
        return listImage!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val url = ada.getGlideUrl(listImage?.get(position))

        GlideApp.with(context)
                .load(url)
                .placeholder(R.drawable.im_placeholder)
                .into(holder.imageView!!)

        // The listener captures the position from this bind, so a tap opens whichever path
        // occupied that index when the row was last bound.
        holder.itemView.setOnClickListener {
            val act = context as Activity
            act.runOnUiThread {
                val intent = Intent(context, FullImageActivity::class.java)
                intent.putExtra("path", listImage?.get(position))

                context.startActivity(intent)
            }
        }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var imageView: ImageView? = v.findViewById(R.id.image_adapter_detail_item_event)
    }

    /**
     * This block runs after context is initialized, so ADA gets the constructor's context and the
     * current application language.
     */
    init {
        listImage = imageLst
        ada = ADA(context, LanguageHelper.getApplicationLanguage(context))
    }
}
