/*
 * Shows a list of ADAAds as cards, each with a Glide-loaded image, a title and a tap action. The
 * ADA instance made in init is reused on every bind to turn an ad's imageID into a Glide URL. Each
 * bind sizes the card from the screen, picks the English or the other title by the app language,
 * and sets a click listener that opens a full-detail dialog for that ad. The context must be a
 * MainActivity, because onBindViewHolder casts it to one.
 */
package gable.sto.adaarchitecture.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.utils.DimensionHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.FullDialog
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAAds
import gable.sto.adacore.utils.ADALanguage

class AdsAdapter(ctx: Context, data: List<ADAAds>) : RecyclerView.Adapter<AdsAdapter.ViewHolder>() {
    private var context: Context
    private var mData: List<ADAAds>?
    private var ada: ADA? = null

    init {
        this.context = ctx
        this.mData = data
        // Built once with the language in effect when the adapter is created.
        ada = ADA(context, LanguageHelper.getApplicationLanguage(this.context))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.custom_ads, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The !! does not fail, because init sets mData from a non-null constructor parameter.
        return mData!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ads = mData?.get(position)
        GlideApp.with(context).load(ada?.getGlideUrl(ads?.imageID))
            .placeholder(R.drawable.im_placeholder)
            .into(holder.imageView)

        // Multiply before divide keeps integer precision: a 1080 px wide screen gives 1080*70/100
        // = 756, and a 2000 px tall screen gives 600 on the next line.
        holder.cardView.layoutParams.width = DimensionHelper.getWidthOfScreen(context as MainActivity).toInt()*70/100
        holder.cardView.layoutParams.height = DimensionHelper.getHeightOfScreen(context as MainActivity).toInt()*30/100
        // Needed so that new layout params take effect on a recycled holder.
        holder.cardView.requestLayout()

        if (LanguageHelper.getApplicationLanguage(context)== ADALanguage.ENGLISH){
            holder.title.text=ads?.titleEN
        }else{
            holder.title.text=ads?.title
        }

        // Replaced on every bind, so a recycled holder opens the ad at its current position.
        holder.itemView.setOnClickListener(View.OnClickListener {
            val dialog = FullDialog(context)
            dialog.dialogFullDetailAds(ads)

        })

        FontHelper.setFontRegular(context, holder.title)


    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView
        var title: TextView
        var cardView: CardView

        init {
            imageView = itemView.findViewById(R.id.image_view_ads)
            title = itemView.findViewById(R.id.tv_title_ads)
            cardView = itemView.findViewById(R.id.card_view_ads)
        }
    }
}
