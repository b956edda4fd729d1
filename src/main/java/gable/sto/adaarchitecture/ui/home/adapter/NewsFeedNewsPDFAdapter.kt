/*
 * Shows one row per news category, each loading that category's PDF newsfeed items asynchronously
 * and listing up to five of them in a nested list. onBindViewHolder tags the row with its
 * category, requests the list, and the cache and success callbacks hand the result to setUpData on
 * the UI thread only if the row still carries that category. Tapping a nested item starts a PDF
 * download, and tapping the "All" link opens FullAllNewsPDFFragment with the full list. The
 * context is cast to Activity, and for the "All" link to MainActivity, so it must be one.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.home.subnewspdf.FullAllNewsPDFFragment
import gable.sto.adaarchitecture.utils.DownloadFileHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adaarchitecture.utils.PermissionHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADANewsfeedListener
import gable.sto.adacore.db.ADANewsfeed
import gable.sto.adacore.db.ADANewsfeedCategory
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

class NewsFeedNewsPDFAdapter(ctx: Context, data: List<ADANewsfeedCategory>, theme: ADAUserTheme)
    : RecyclerView.Adapter<NewsFeedNewsPDFAdapter.ViewHolder>(){
    private val mData = data
    private val context = ctx
    /**
     * Built once per adapter with the language in effect at construction; every row's request goes
     * through this instance.
     */
    private val ada: ADA = ADA(ctx, LanguageHelper.getApplicationLanguage(ctx))

    private val theme = theme
    /**
     * These hold only the nested adapter and layout manager built most recently, because each
     * setUpData call overwrites them.
     */
    private lateinit var mAdapter: RecyclerView.Adapter<*>
    private lateinit var mLayoutManager: RecyclerView.LayoutManager
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var tvNameTypeNewsPDF: TextView? = null
        var tvAllTypeNewsPDF: TextView? = null
        var tvNoNewsPDF: TextView? = null
        var recyclerViewNewsPDF: RecyclerView? = null
        init {
            tvNameTypeNewsPDF = itemView.findViewById(R.id.tvNameTypeNews)
            tvAllTypeNewsPDF = itemView.findViewById(R.id.tvAllTypeNews)
            tvNoNewsPDF = itemView.findViewById(R.id.tvNoNews)
            recyclerViewNewsPDF = itemView.findViewById(R.id.recyclerViewNews)
        }
    }
    /**
     * Nested adapter for one category's preview list; it only displays and downloads what it is
     * given and never loads data itself.
     */
    class MyAdapterNewsPDF(ctx: Context, pList: ArrayList<ADANewsfeed>)
        : RecyclerView.Adapter<MyAdapterNewsPDF.ViewHolder>() {
        private var mData = pList
        private val context = ctx
        private val ada: ADA = ADA(ctx, LanguageHelper.getApplicationLanguage(ctx))
        class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
            val tvTitle: TextView = v.findViewById(R.id.tvTitleMyNewsPDF)
            val iconPDF: ImageView  = v.findViewById(R.id.tvIconMyNewsPDF)
        }

        override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.custom_news_feed_category_item_my_pdf, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return mData.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item: ADANewsfeed = mData[position]
            // The language is read on every bind, so the titles follow the current setting rather
            // than the one from construction.
            if(LanguageHelper.getApplicationLanguage(context) == ADALanguage.ENGLISH){
                holder.tvTitle.text = item?.titleEN?.trim()?.toString()
            }else {
                holder.tvTitle.text = item?.titleTH?.trim()?.toString()
            }
            holder.iconPDF.setImageDrawable(context.getDrawable(R.drawable.ic_pdf))
            // The permission request and the download both run in the same click. The file name
            // joins the English title and docNo, so titleEN "Report" and docNo "A1" give
            // "Report-A1.pdf".
            holder.itemView.setOnClickListener {
                (context as Activity).runOnUiThread(Runnable {
                    val permHelper =  PermissionHelper()
                    permHelper.requestWriteExternalStorage(context)
                    val downloadHelper = DownloadFileHelper(context,
                        item?.attachFile,
                        item?.titleEN+"-"+item?.docNo+".pdf" , "application/pdf")
                    downloadHelper.start()
                })
            }
            FontHelper.setFontRegular(context, holder.tvTitle)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_news_feed_category_item_pdf, parent, false)
        return ViewHolder(v)
    }
    override fun getItemCount(): Int {
        return mData.size
    }
    /**
     * Each bind sends a new request for the row's category, so a row that scrolls back into view
     * loads its list again.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = mData[position]
        // This local is captured by the callbacks and by the "All" listener, so the listener uses
        // whichever list arrived last.
        var listPDF: List<ADANewsfeed>? = null
        val dateFormat = SimpleDateFormat("yyyy-MM")
        val date = Date()
        val current = dateFormat.format(date)
        // The tag marks which category this holder currently shows, and the callbacks check it
        // later by identity.
        viewHolder.itemView.tag = item
        item?.let {
            ada.service?.getNewsfeedList( item, null, false, object :
                ADANewsfeedListener {
                override fun onSuccess(list: List<ADANewsfeed>?) {
                    (context as Activity).runOnUiThread(Runnable {
                        listPDF = list
                        // A recycled holder rebound to another category carries a different tag,
                        // so a late result for the earlier category is dropped here instead of
                        // being drawn into the wrong row.
                        if (viewHolder.itemView.tag === item) setUpData(listPDF, viewHolder, context)
                    })
                }

                // Cached results take the same path as fresh ones, and whichever arrives later
                // replaces the list and the nested adapter.
                override fun onCache(list: List<ADANewsfeed>?) {
                    (context as Activity).runOnUiThread(Runnable {
                        listPDF = list
                        if (viewHolder.itemView.tag === item) setUpData(listPDF, viewHolder, context)
                    })
                }

                // On failure only a toast is shown, and the row keeps whatever state it had
                // before.
                override fun onException(exception: java.lang.Exception?) {
                    Toast.makeText(context,
                        "Error: "+exception?.message, Toast.LENGTH_LONG)
                        .show()
                }
            }, false)
        }

        if(LanguageHelper.getApplicationLanguage(context) == ADALanguage.ENGLISH){
            viewHolder.tvNameTypeNewsPDF?.text = item?.catName
        }else {
            viewHolder.tvNameTypeNewsPDF?.text = item?.catNameTH
        }

        viewHolder.tvAllTypeNewsPDF?.text = context.resources.getString(R.string.text_new_feed_all)
        // Color.parseColor throws IllegalArgumentException if bgColor is not a color string it
        // recognises.
        viewHolder.tvAllTypeNewsPDF?.setTextColor(Color.parseColor(theme?.bgColor))
        viewHolder.tvAllTypeNewsPDF?.setOnClickListener {
            // The "All" link does nothing until this row's first result has set listPDF.
            if (listPDF!= null) {
                val mFullAllNewsPDFFragment = FullAllNewsPDFFragment.newInstance()
                val bundle = Bundle()
                // The full list, not the five-item preview, is passed under "news", and the
                // category is passed under "name".
                bundle.putSerializable("news", listPDF as Serializable?)
                bundle.putSerializable("name", item as Serializable?)
                mFullAllNewsPDFFragment?.arguments = bundle
                (context as MainActivity)?.addFragment(mFullAllNewsPDFFragment)
            }
        }

        FontHelper.setFontRegular(context, viewHolder.tvAllTypeNewsPDF,viewHolder.tvNoNewsPDF)
        FontHelper.setFontBold(context, viewHolder.tvNameTypeNewsPDF)

    }

    /**
     * Called from the request callbacks once a list is known; ctx must be an Activity because of
     * the cast below.
     */
    fun setUpData(list: List<ADANewsfeed>?, v: ViewHolder, ctx: Context){
        // A null or empty list hides the nested list and shows the no-news text instead.
        if(list != null && list.size > 0 ){
            v.recyclerViewNewsPDF?.visibility = View.VISIBLE
            v.tvNoNewsPDF?.visibility = View.GONE
            (ctx as Activity).runOnUiThread(Runnable {

                // Preview shows at most the first five items
                val arrList = ArrayList<ADANewsfeed>()
                // For example, eight items give a preview of five, and three items give all three.
                val listSize = if(list.size > 5){ 5 } else{ list.size }
                for (i in 0 until listSize) {
                    arrList.add(list[i])
                }

                // setHasFixedSize lets the RecyclerView skip relayout when its adapter contents
                // change, which suits a list rebuilt whole each time.
                v.recyclerViewNewsPDF?.setHasFixedSize(true)
                mLayoutManager = LinearLayoutManager(ctx)
                v.recyclerViewNewsPDF?.layoutManager = mLayoutManager
                // Uses the adapter's context field rather than ctx; callers in this class pass
                // that same object.
                mAdapter = MyAdapterNewsPDF(context, arrList)
                v.recyclerViewNewsPDF?.adapter = mAdapter
            })
        }else{
            v.recyclerViewNewsPDF?.visibility = View.GONE
            v.tvNoNewsPDF?.visibility = View.VISIBLE
        }
    }
}
