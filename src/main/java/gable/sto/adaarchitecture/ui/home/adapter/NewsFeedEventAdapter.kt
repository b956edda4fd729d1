/*
 * Shows a list of newsfeed categories in which every row loads its own events and lists them in a
 * nested RecyclerView, or shows a no-event label. The outer adapter binds the category name in
 * English or Thai and asks the ADA service for that category's events. Each answer goes through
 * setUpData, which attaches a new MyPageAdapterEvent to that row. Nested rows show the start day
 * and month, the title and the company, and can open a confirm dialog that passes the event to the
 * device calendar through addCalendar. Tapping "all" or an event row pushes a detail fragment onto
 * MainActivity.
 */
package gable.sto.adaarchitecture.ui.home.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.CalendarContract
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
import gable.sto.adaarchitecture.ui.home.subevent.FullAllEventFragment
import gable.sto.adaarchitecture.ui.home.subevent.FullDetailEventFragment
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADANewsfeedListener
import gable.sto.adacore.db.ADANewsfeed
import gable.sto.adacore.db.ADANewsfeedCategory
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The context is cast to Activity and MainActivity, so it must be a MainActivity. theme.bgColor
 * must be a string that Color.parseColor accepts, such as "#RRGGBB", or binding throws
 * IllegalArgumentException.
 */
class NewsFeedEventAdapter(private val ctx: Context, private val mData: List<ADANewsfeedCategory>, private val theme: ADAUserTheme) : RecyclerView.Adapter<NewsFeedEventAdapter.ViewHolder>() {
    private val context: Context = ctx
    /**
     * Each setUpData call overwrites these two fields, so they refer only to the nested list built
     * most recently.
     */
    private var eventAdapter: RecyclerView.Adapter<*>? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * The language is read once, when this adapter is created, while the category labels re-read
     * it on every bind.
     */
    private val ada = ADA(ctx, LanguageHelper.getApplicationLanguage(ctx))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.custom_news_feed_category_item_event, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val newsfeedCategory = mData[position]
        // The callbacks compare this field by identity to tell whether the holder still shows the
        // category they were started for.
        holder.boundCategory = newsfeedCategory
        if(LanguageHelper.getApplicationLanguage(context) == ADALanguage.ENGLISH)
            holder.tvNameTypeEvent?.text = newsfeedCategory.catName
        else holder.tvNameTypeEvent?.text = newsfeedCategory.catNameTH

        val myDate = Date()
        // Only the current year and month, in the device's default time zone, go into the request
        // as updateDate.
        val sdf = SimpleDateFormat("yyyy-MM")
        val updateDate = sdf.format(myDate)
        // This fetch runs on every bind, so a recycled holder can receive a late response from an
        // earlier category, which is ignored. Both onCache and onSuccess may fire, and each rebuilds the nested
        // adapter. The category name is already bound above, so it shows before any response
        // arrives.
        ada.service?.getNewsfeedList(newsfeedCategory, updateDate, true, object : ADANewsfeedListener {
            override fun onCache(response: List<ADANewsfeed>?) {
                // The callback touches views only after moving to the UI thread, so the thread it
                // arrives on doesn't matter.
                val act = context as Activity
                act.runOnUiThread(Runnable {
                    if(holder.boundCategory !== newsfeedCategory) return@Runnable
                    // The listener can deliver an empty or null list. Either one hides the nested
                    // list and shows tvNoEvent instead.
                    if(!response.isNullOrEmpty()){
                        holder.recyclerViewEvent?.visibility = View.VISIBLE
                        holder.tvNoEvent?.visibility = View.GONE
                        setUpData(response, holder, context)
                    }else{
                        holder.recyclerViewEvent?.visibility = View.GONE
                        holder.tvNoEvent?.visibility = View.VISIBLE
                    }
                })
            }

            override fun onSuccess(response: List<ADANewsfeed>?) {
                val act = context as Activity
                act.runOnUiThread(Runnable {
                    if(holder.boundCategory !== newsfeedCategory) return@Runnable
                    if(!response.isNullOrEmpty()){
                        holder.recyclerViewEvent?.visibility = View.VISIBLE
                        holder.tvNoEvent?.visibility = View.GONE
                        setUpData(response, holder, context)
                    }else{
                        holder.recyclerViewEvent?.visibility = View.GONE
                        holder.tvNoEvent?.visibility = View.VISIBLE
                    }
                })
            }

            // A failure only shows a long toast. The holder keeps whatever nested list or
            // tvNoEvent visibility it had before.
            override fun onException(th: Exception?) {
                Toast.makeText(context, "Error: " + th?.message, Toast.LENGTH_LONG).show()
            }
        }, true)

        holder.tvAllTypeEvent?.text = context.resources.getString(R.string.text_new_feed_all)
        holder.tvAllTypeEvent?.setTextColor(Color.parseColor(theme.bgColor))
        // The category travels to FullAllEventFragment as a Serializable under the key "news", so
        // the fragment must read the same key.
        holder.tvAllTypeEvent?.setOnClickListener {
            val homeFrag = FullAllEventFragment.newInstance()
            val args = Bundle()
            args.putSerializable("news", newsfeedCategory)
            homeFrag.arguments = args
            (context as MainActivity).addFragment(homeFrag)
        }

        //set font
        FontHelper.setFontRegular(context,
                holder.tvAllTypeEvent,
                holder.tvNoEvent)
        FontHelper.setFontBold(context,
                holder.tvNameTypeEvent)
    }

    /**
     * The views are nullable, so a layout without one of these ids just skips that view's updates.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvNameTypeEvent: TextView? = itemView.findViewById(R.id.tvNameTypeEvent)
        var tvAllTypeEvent: TextView? = itemView.findViewById(R.id.tvAllTypeEvent)
        var tvNoEvent: TextView? = itemView.findViewById(R.id.tvNoEvent)
        var recyclerViewEvent: RecyclerView? = itemView.findViewById(R.id.recyclerViewEvent)
        var boundCategory: ADANewsfeedCategory? = null
    }

    /**
     * The input is copied into a new ArrayList, with null becoming empty. A fresh
     * LinearLayoutManager is made on every call because a layout manager can be attached to only
     * one RecyclerView.
     */
    fun setUpData(e: List<ADANewsfeed>?, holder: ViewHolder, ctx: Context) {
        val act = ctx as Activity
        act.runOnUiThread(Runnable {
            val dummy: ArrayList<ADANewsfeed> = ArrayList()
            dummy.addAll(e ?: emptyList())

            //show recycleView news
            holder.recyclerViewEvent?.setHasFixedSize(true)
            layoutManager = LinearLayoutManager(ctx)
            holder.recyclerViewEvent?.setLayoutManager(layoutManager)
            // The nested adapter gets the outer adapter's context, not the ctx argument.
            eventAdapter = MyPageAdapterEvent(context, dummy, theme)
            holder.recyclerViewEvent?.adapter = eventAdapter
        })
    }

    /**
     * Lists the events of one category and lets the user view an event or add it to the device
     * calendar.
     */
    class MyPageAdapterEvent(private val ctx: Context, eList: ArrayList<ADANewsfeed>, private val theme: ADAUserTheme) : RecyclerView.Adapter<MyPageAdapterEvent.ViewHolder>() {
        private val mData: ArrayList<ADANewsfeed> = eList
        var context: Context = ctx
        /**
         * One dialog helper serves all rows of this nested list.
         */
        private val dialog  = DialogHelper(context)
        private val ada = ADA(ctx, LanguageHelper.getApplicationLanguage(ctx))

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.custom_news_feed_category_item_my_event, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int = mData.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val news: ADANewsfeed = mData[position]

            // Strings must start with the yyyy-MM-dd pattern. They are parsed in the device's
            // default time zone.
            val fromsdf = SimpleDateFormat("yyyy-MM-dd")
            val locale = if(LanguageHelper.getApplicationLanguage(context) == ADALanguage.ENGLISH)
                Locale("en")
            else Locale("th")
            // "d" gives the day without padding, so day 5 shows as "5". "MMM" below gives the
            // short month name in English or Thai.
            val date = SimpleDateFormat("d",locale)
            val locale2 = if(LanguageHelper.getApplicationLanguage(context) == ADALanguage.ENGLISH)
                Locale("en")
            else Locale("th")
            val month = SimpleDateFormat("MMM",locale2)
            // Both labels are shown in GMT+07:00 whatever the device's zone is.
            date.timeZone = TimeZone.getTimeZone("GMT+07:00")
            month.timeZone = TimeZone.getTimeZone("GMT+07:00")
            // These stay null if either date fails to parse. The labels are then cleared.
            var dateStart: Date? = null
            var dateEnd: Date? = null
            try {
                dateStart = fromsdf.parse(news.dateFrom)
                // monthStart is parsed from the same dateFrom string, so it holds the same instant
                // as dateStart.
                val monthStart: Date? = fromsdf.parse(news.dateFrom)
                // dateTo is parsed inside the same try. A bad end date clears both labels even
                // when dateFrom is valid, and dateStart stays set.
                dateEnd = fromsdf.parse(news.dateTo)
                val strtdt = date.format(dateStart)
                val strtmon = month.format(monthStart)
                holder.tvDate.text = strtdt
                holder.tvMon.text = strtmon
            } catch (e: ParseException) {
                holder.tvDate.text = ""
                holder.tvMon.text = ""
                e.printStackTrace()
            }
            // These read-only copies are what the dialog callback captures later, when the user
            // confirms.
            val startdate = dateStart
            val enddate = dateEnd

            // Only the title depends on the language. The company is shown as stored in both
            // cases.
            if(LanguageHelper.getApplicationLanguage(context) == ADALanguage.ENGLISH){
                holder.tvTitle.text = news.titleEN
                holder.tvDce.text = news.company
            }else{
                holder.tvTitle.text = news.titleTH
                holder.tvDce.text = news.company
            }
            // The icon, tint and listener are set again on every bind so a recycled row never
            // keeps an earlier event's handler.
            holder.iconAdd.setImageDrawable(context.getDrawable(R.drawable.ic_add_circle_outline_black_24dp))
            holder.iconAdd.setColorFilter(Color.parseColor(theme.bgColor))
            holder.iconAdd.setOnClickListener{
                val act = context as Activity
                // Called from a click, which already runs on the UI thread, runOnUiThread runs the
                // block at once.
                act.runOnUiThread(Runnable {
                    val positiveCallback = object : DialogHelper.ConfirmListener{
                        override fun onPositive() {
                            val calDateStart = Calendar.getInstance()
                            val calDateEnd = Calendar.getInstance()
                            // A parse failure left the dates null, so confirming the dialog adds
                            // nothing. The title for the chosen language must be non-null.
                            calDateStart.time = startdate ?: return
                            calDateEnd.time = enddate ?: return
                            // The end date is inclusive, so the entry runs to the end of that day.
                            calDateEnd.add(Calendar.DAY_OF_MONTH, 1)
                            val title = if(LanguageHelper.getApplicationLanguage(context) == ADALanguage.ENGLISH) news.titleEN!!
                            else news.titleTH!!
                            addCalendar(title, calDateStart, calDateEnd)
                        }
                        override fun onNegative() {}
                    }
                    // The arguments are the message, the callback, the positive label and then the
                    // negative label. Cancelling does nothing.
                    dialog.confirmDialog(ctx.getString(R.string.event_label_add_event_to_calendar),
                        positiveCallback, ctx.getString(R.string.event_label_add),
                        ctx.getString(R.string.dialog_default_negative))
                })
            }

            // The whole row opens FullDetailEventFragment with the event under the key "detail".
            holder.itemView.setOnClickListener {
                val homeFrag = FullDetailEventFragment.newInstance()
                val args = Bundle()
                args.putSerializable("detail", news)
                homeFrag.arguments = args
                (context as MainActivity).addFragment(homeFrag)
            }

            //set font
            FontHelper.setFontRegular(context,
                    holder.tvDate,
                    holder.tvMon,
                    holder.tvTitle,
                    holder.tvDce)
            FontHelper.setFontAwesome(context,
                    holder.iconAdd)
        }

        /**
         * These properties are non-null, so the layout must contain all five ids or creating the
         * holder throws.
         */
        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var tvDate: TextView = v.findViewById(R.id.tvDateMyEvent)
            var tvMon: TextView = v.findViewById(R.id.tvMonMyEvent)
            var tvTitle: TextView = v.findViewById(R.id.tvTitleMyEvent)
            var tvDce: TextView = v.findViewById(R.id.tvDceMyEvent)
            var iconAdd: ImageView = v.findViewById(R.id.imIconJoinMyEvent)
        }

        /**
         * Starts ACTION_EDIT with the calendar event MIME type, so a calendar app opens an editor
         * filled with these values and the user saves it there. The entry is never all-day, and
         * the end time is sent only when endDate is non-null.
         */
        fun addCalendar(title: String, startDate: Calendar, endDate: Calendar?) {
            val intent = Intent(Intent.ACTION_EDIT).apply {
                type = "vnd.android.cursor.item/event"
                putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.timeInMillis)
                putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
                if (endDate != null) {
                    putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.timeInMillis)
                }
                putExtra(CalendarContract.Events.TITLE, title)
            }
            context.startActivity(intent)
        }
    }
}
