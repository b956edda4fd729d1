/*
 * Binds a list of newsfeed entries into RecyclerView rows that show a title, the company and an
 * image, and opens a detail fragment when a row is tapped. Each bind reads the current application
 * language to pick the English or the Thai title. Image URLs go through an ADA instance that is
 * built once, with the language in effect when the adapter is created. A tap puts the bound entry
 * into a Bundle under "detail" and hands the new fragment to the hosting MainActivity, so the
 * adapter's context has to be that activity.
 */
package gable.sto.adaarchitecture.ui.home.subwhatgoingon.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.home.subwhatgoingon.FullDetailWhatGoingOnFragment
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADANewsfeed
import gable.sto.adacore.utils.ADALanguage

import java.io.Serializable

class FullAllWhatGoingOnAdapter(private val context: Context, category: List<ADANewsfeed>?) :
    RecyclerView.Adapter<FullAllWhatGoingOnAdapter.ViewHolder>() {

    private val mData: List<ADANewsfeed>? = category
    private val ada: ADA = ADA(context, LanguageHelper.getApplicationLanguage(context))

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.custom_news_feed_category_item_all_what_going_on, parent, false)
        return ViewHolder(v)
    }

    /**
     * Requires a non-null list: when mData is null, the !! throws NullPointerException.
     */
    override fun getItemCount(): Int = mData?.size!!

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val detail = mData?.get(position)

        // The language is checked on every bind, so rows bound after a language change use the new
        // title field; any language other than ENGLISH falls back to titleTH.
        if (LanguageHelper.getApplicationLanguage(context) == ADALanguage.ENGLISH) {
            holder.tvTitle?.text = detail?.titleEN
            holder.tvDetail?.text = detail?.company
        } else {
            holder.tvTitle?.text = detail?.titleTH
            holder.tvDetail?.text = detail?.company
        }

        val path: Any? = ada.getGlideUrl(detail?.image)
        GlideApp.with(context)
            .load(path)
            .placeholder(R.drawable.im_placeholder)
            .into(holder.image!!)

        holder.itemView.setOnClickListener {
            val fgDetail = FullDetailWhatGoingOnFragment.newInstance()
            val bundle = Bundle()
            // The cast throws ClassCastException unless ADANewsfeed is Serializable; a null entry
            // is stored as null.
            bundle.putSerializable("detail", detail as Serializable?)
            fgDetail.arguments = bundle

            (context as MainActivity).addFragment(fgDetail)
        }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvTitle: TextView? = v.findViewById<View>(R.id.title_adapter_all_item_what_going_on) as TextView?
        var tvDetail: TextView? = v.findViewById<View>(R.id.detail_adapter_all_item_what_going_on) as TextView?
        var image: ImageView? = v.findViewById<View>(R.id.image_adapter_all_item_what_going_on) as ImageView?
    }
}
