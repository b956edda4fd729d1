/*
 * Binds each ADANewsfeed to a row that shows its title and a PDF icon. Tapping a row asks for
 * write-storage permission and then starts a download of the item's attachFile as a PDF, named
 * from its English title and docNo.
 */
package gable.sto.adaarchitecture.ui.home.subnewspdf.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.DownloadFileHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adaarchitecture.utils.PermissionHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADANewsfeed
import gable.sto.adacore.utils.ADALanguage

class FullAllNewsPDFAdapter(ctx: Context, ltPDF: List<ADANewsfeed>?) :
    RecyclerView.Adapter<FullAllNewsPDFAdapter.ViewHolder>() {

    private val context = ctx
    private val mData = ltPDF
    private val ada = ADA(context, LanguageHelper.getApplicationLanguage(context))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FullAllNewsPDFAdapter.ViewHolder {

        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_news_feed_category_item_all_pdf, parent, false)

        return ViewHolder(v)
    }

    override fun getItemCount() = mData?.size!!

    override fun onBindViewHolder(holder: FullAllNewsPDFAdapter.ViewHolder, position: Int) {
        val news = mData?.get(position)

        // English shows titleEN; every other language shows titleTH.
        if (LanguageHelper.getApplicationLanguage(context) == ADALanguage.ENGLISH) {
            holder.tvTitle.text = news?.titleEN
        } else {
            holder.tvTitle.text = news?.titleTH
        }

        holder.iconPDF.setImageDrawable(context.getDrawable(R.drawable.ic_pdf))

        // The listener captures the news item bound to this position; the cast requires the
        // context passed in to be an Activity.
        holder.itemView.setOnClickListener {
            (context as Activity).runOnUiThread {
                PermissionHelper().requestWriteExternalStorage(context)
                DownloadFileHelper(
                    context,
                    news?.attachFile,
                    "${news?.titleEN}-${news?.docNo}.pdf",
                    "application/pdf"
                ).start()
            }
        }

        FontHelper.setFontRegular(context, holder.tvTitle)
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        /**
         * Views are looked up once per inflated row, so rebinding a recycled row does not search
         * the layout again.
         */
        val tvTitle = v.findViewById<TextView>(R.id.tvTitleAllNewsPDF)
        val iconPDF = v.findViewById<ImageView>(R.id.tvIconAllNewsPDF)
    }
}
