/*
 * Shows a vertical list of newsfeed categories, where each row has a heading, an "all" link and a
 * horizontal strip of at most five news cards. Binding a row asks the ADA service for that
 * category's news. The cache and success callbacks move to the UI thread, check that the row still
 * belongs to the same category, and pass the list to setUpData. setUpData then either builds an
 * inner MyAdapterWhatGoingOn or shows the empty text. Tapping a card or the "all" link puts the
 * item or the whole list in a Bundle and opens a fragment through MainActivity.addFragment, so the
 * context given to both adapters must be a MainActivity.
 */
package gable.sto.adaarchitecture.ui.home.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.home.subwhatgoingon.FullAllWhatGoingOnFragment
import gable.sto.adaarchitecture.ui.home.subwhatgoingon.FullDetailWhatGoingOnFragment
import gable.sto.adaarchitecture.utils.DimensionHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADANewsfeedListener
import gable.sto.adacore.db.ADANewsfeed
import gable.sto.adacore.db.ADANewsfeedCategory
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class NewsFeedWhatGoingOnAdapter(ctx: Context, data: List<ADANewsfeedCategory>, theme: ADAUserTheme): RecyclerView.Adapter<NewsFeedWhatGoingOnAdapter.ViewHolder>() {

    private var context: Context? = null
    private var mData: List<ADANewsfeedCategory>? = null
    private var ada: ADA? = null
    private var theme: ADAUserTheme? = null
    /**
     * Every setUpData call overwrites this field and mLayoutManager, so they only point at the
     * strip built most recently, not at any particular row.
     */
    private var mAdapter: RecyclerView.Adapter<*>? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null

    init {
        context = ctx
        mData = data
        this.theme = theme
        // The ADA instance is built once per adapter, using the language read at construction.
        ada = ADA(ctx, LanguageHelper.getApplicationLanguage(ctx))
    }

    /**
     * The views are looked up by id and kept nullable, so the outer binding reaches them with safe
     * calls.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var tvNameTypeWhatGoingOn: TextView? = null
        var tvAllTypeWhatGoingOn: TextView? = null
        var tvNoWhatGoingOn: TextView? = null
        var viewPagerWhatGoingOn: RecyclerView? = null

        init {
            tvNameTypeWhatGoingOn = itemView.findViewById(R.id.tvNameTypeWhatGoingOn)
            tvAllTypeWhatGoingOn = itemView.findViewById(R.id.tvAllTypeWhatGoingOn)
            tvNoWhatGoingOn = itemView.findViewById(R.id.tvNoWhatGoingOn)
            viewPagerWhatGoingOn = itemView.findViewById(R.id.recyclerViewWhatGoingOn)
        }
    }

    /**
     * Inner adapter for one row's horizontal strip, where each card opens the detail fragment for
     * its own news item.
     */
    class MyAdapterWhatGoingOn(ctx: Context, nList: ArrayList<ADANewsfeed>): RecyclerView.Adapter<MyAdapterWhatGoingOn.ViewHolder>() {

        private var mData: ArrayList<ADANewsfeed>? = null
        private var context: Context? = null
        private var ada: ADA? = null

        init {
            context = ctx
            mData = nList
            ada = ADA(ctx, LanguageHelper.getApplicationLanguage(ctx))
        }

        class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
            val imageView: ImageView = v.findViewById(R.id.imageViewMyWhatGoingOn)
            val title: TextView = v.findViewById(R.id.tvTitleMyWhatGoingOn)
            val cardView: CardView = v.findViewById(R.id.cardViewMyWhatGoingOn)
        }

        override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
            val v: View = LayoutInflater.from(parent.context).inflate(R.layout.custom_news_feed_category_item_my_what_going_on, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            // mData is set in init from a non-null parameter, so the !! cannot fail.
            return mData!!.size
        }

        override fun onBindViewHolder(holder: MyAdapterWhatGoingOn.ViewHolder, position: Int) {

            val detail: ADANewsfeed? = mData?.get(position)

            // Glide shows the placeholder until it finishes loading the URL that ada builds from
            // detail.image.
            GlideApp.with(context!!).load(ada?.getGlideUrl(detail?.image)).placeholder(R.drawable.im_placeholder).into(holder.imageView)
            // The card is sized from the screen: 55% of the width and 25% of the height. The
            // multiplication happens before the integer division, so a 1080-pixel-wide screen
            // gives 1080*55/100 = 594.
            holder.cardView.layoutParams.width = DimensionHelper.getWidthOfScreen(context as MainActivity).toInt() * 55/100
            holder.cardView.layoutParams.height = DimensionHelper.getHeightOfScreen(context as MainActivity).toInt() * 25/100
            holder.cardView.requestLayout()

            // English uses titleEN, and every other language falls back to titleTH.
            if( LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.ENGLISH ) {
                holder.title.text = detail?.titleEN
            } else {
                holder.title.text = detail?.titleTH
            }

            holder.itemView.setOnClickListener {

                val frag: Fragment? = FullDetailWhatGoingOnFragment.newInstance()
                val bundle: Bundle? = Bundle()
                // The cast requires ADANewsfeed to be Serializable, and the detail fragment reads
                // the item under the key "detail".
                bundle!!.putSerializable("detail", detail as Serializable?)
                frag!!.arguments = bundle
                (context as MainActivity).addFragment(frag)
            }

            FontHelper.setFontRegular(context, holder.title)

        }
    }

    /**
     * This fills the strip when the list has items; otherwise it hides the strip and shows the "no
     * news" text.
     */
    private fun setUpData(list: List<ADANewsfeed>?, holder: ViewHolder, ctx: Context){

        if ( list != null &&  list.isNotEmpty() ) {

            holder.viewPagerWhatGoingOn?.visibility = View.VISIBLE
            holder.tvNoWhatGoingOn?.visibility = View.GONE

            (ctx as Activity).runOnUiThread {
                // Only the first five items are shown in the horizontal list
                val array = arrayListOf<ADANewsfeed>()
                // For example, 8 items leave num at 5 and copy indices 0 to 4, while 3 items set
                // num to 3.
                var num = 5
                // At exactly 5 items, both branches give the same count.
                if ( list.size <= 5 ) {
                    num = list.size
                }

                for (i in 0 until num) {
                    array.add(list[i])
                }

                holder.viewPagerWhatGoingOn?.setHasFixedSize(true)
                // Each call makes a new layout manager and adapter, because a LayoutManager can be
                // attached to only one RecyclerView at a time.
                mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                holder.viewPagerWhatGoingOn?.layoutManager = mLayoutManager
                mAdapter = MyAdapterWhatGoingOn(context!!, array)
                holder.viewPagerWhatGoingOn?.adapter = mAdapter

            }

        } else {
            // A null list and an empty list both end up here.
            holder.viewPagerWhatGoingOn?.visibility = View.GONE
            holder.tvNoWhatGoingOn?.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.custom_news_feed_category_item_what_going_on, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return mData!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Each outer row stands for one category, in the order of the list passed to the
        // constructor.
        val category: ADANewsfeedCategory? = mData?.get(position)
        var listNews: List<ADANewsfeed>? = null

        val date = Date()
        val funDate = SimpleDateFormat("yyyy-MM").format(date)

        // Each bind starts a fresh fetch, and the callbacks keep the holder passed in here; if the
        // row is recycled before they fire, the result is dropped because the holder's tag no
        // longer matches this category.
        holder.itemView.tag = category
        if (category != null && funDate != null) {
            ada?.service?.getNewsfeedList(
                category,
                null,
                true,
                object : ADANewsfeedListener {
                    override fun onCache(list: List<ADANewsfeed>?) {
                        (context as Activity).runOnUiThread {
                            // This is a reference check: only the exact category object stored in
                            // the tag at bind time lets the result through.
                            if (holder.itemView.tag !== category) return@runOnUiThread
                            // listNews is a local captured by the "all" click listener below, so
                            // this assignment is what enables that link. Whichever callback runs
                            // last leaves its list both in listNews and on screen.
                            listNews = list
                            // A null list from the cache or the service reaches the empty-list
                            // branch in setUpData.
                            setUpData(listNews, holder, context!!)
                        }
                    }

                    override fun onSuccess(list: List<ADANewsfeed>?) {
                        (context as Activity).runOnUiThread {
                            if (holder.itemView.tag !== category) return@runOnUiThread
                            listNews = list
                            setUpData(listNews, holder, context!!)
                        }
                    }

                    // The error message is shown as a long toast, and the row keeps whatever
                    // visibility it already had.
                    override fun onException(ex: Exception?) {
                        Toast.makeText(
                            context,
                            "Error: " + ex?.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }, false
            )

        }

        // The heading uses the same language rule as the cards: catName for English, catNameTH for
        // anything else.
        if( LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.ENGLISH ) {
            holder.tvNameTypeWhatGoingOn?.text = category?.catName
        } else {
            holder.tvNameTypeWhatGoingOn?.text = category?.catNameTH
        }

        holder.tvAllTypeWhatGoingOn?.text = context!!.resources.getString(R.string.text_new_feed_all)
        // Color.parseColor throws IllegalArgumentException unless bgColor is a colour string it
        // accepts, such as "#RRGGBB".
        holder.tvAllTypeWhatGoingOn?.setTextColor(Color.parseColor(theme?.bgColor))

        // listNews is null until this row's fetch calls back, and until then the click does
        // nothing.
        holder.tvAllTypeWhatGoingOn?.setOnClickListener {

            if ( listNews != null ) {

                val frag: Fragment? = FullAllWhatGoingOnFragment.newInstance()
                val bundle: Bundle? = Bundle()
                // The full list goes under "news" and the category under "name". This passes every
                // fetched item, not just the five shown in the strip.
                bundle!!.putSerializable("news", listNews as Serializable)
                bundle.putSerializable("name", category as Serializable?)
                frag!!.arguments = bundle
                (context as MainActivity).addFragment(frag)

            }

        }

        // The fonts are applied again on every bind, so recycled rows get the same typefaces.
        FontHelper.setFontRegular(context, holder.tvAllTypeWhatGoingOn, holder.tvNoWhatGoingOn)
        FontHelper.setFontBold(context, holder.tvNameTypeWhatGoingOn)

    }


}
