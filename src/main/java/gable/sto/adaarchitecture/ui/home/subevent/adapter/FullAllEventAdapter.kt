/*
 * Binds each event in a fixed list to a row that shows its start day, abbreviated month, title and
 * company, and lets the user open the event or add it to the device calendar. Tapping the row
 * builds a detail fragment that carries the event as the "detail" argument and hands it to the
 * hosting MainActivity. The add icon asks for confirmation through DialogHelper, then sends a
 * calendar edit intent via addCalendar. The dates parsed during binding are captured by the click
 * listeners, so the calendar entry uses the same values the row shows. The context must be a
 * MainActivity, because both listeners cast it.
 */
package gable.sto.adaarchitecture.ui.home.subevent.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.CalendarContract.EXTRA_EVENT_ALL_DAY
import android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME
import android.provider.CalendarContract.EXTRA_EVENT_END_TIME
import android.provider.CalendarContract.Events
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.home.subevent.FullDetailEventFragment
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADANewsfeed
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class FullAllEventAdapter(ctx: Context, ltEvent: List<ADANewsfeed>, theme: ADAUserTheme)  : RecyclerView.Adapter<FullAllEventAdapter.ViewHolder>() {

    private var context: Context = ctx
    private var dialog: DialogHelper
    private var ada: ADA
    private var mData: List<ADANewsfeed> = ltEvent
    private var theme: ADAUserTheme = theme

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val container = LayoutInflater.from(parent.context).inflate(R.layout.custom_news_feed_category_item_all_event, parent, false)
        return ViewHolder(container)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val detail = mData[position]

        // The stored yyyy-MM-dd strings are parsed with the default locale and device time zone,
        // so each Date is midnight of that day in the device zone.
        var mFormatDate = SimpleDateFormat("yyyy-MM-dd")
        // English selects English month names; every other language setting falls back to Thai.
        val loc = if (LanguageHelper.getApplicationLanguage(context) == ADALanguage.ENGLISH) Locale("en") else Locale("th")
        val dateFormat = SimpleDateFormat("d", loc)
        val dateFormatMon = SimpleDateFormat("MMM", loc)

        // The day and month are shown in GMT+07:00, while parsing used the device zone. With a UTC
        // device, a date parsed as 00:00 UTC shows as 07:00 on the same day. On a device zone
        // ahead of GMT+07:00, midnight falls on the previous day here.
        dateFormat.timeZone = TimeZone.getTimeZone("GMT+07:00")
        dateFormatMon.timeZone = TimeZone.getTimeZone("GMT+07:00")

        var dateFrom: Date? = null
        var dateTo: Date? = null
        // If parsing fails, the date views are cleared. dateFrom or dateTo stays null, so a later
        // confirm in the calendar dialog adds nothing.
        try {
            // A failure on dateTo still leaves dateFrom assigned, and the date views are cleared
            // even though dateFrom parsed.
            dateFrom = mFormatDate.parse(detail.dateFrom)
            val date = mFormatDate.parse(detail.dateFrom)
            dateTo = mFormatDate.parse(detail.dateTo)

            val strDate = dateFormat.format(dateFrom)
            val strDateMon = dateFormatMon.format(date)

            holder.tvDate.text = strDate
            holder.tvMon.text = strDateMon

        } catch (e: ParseException) {
            holder.tvDate.text = ""
            holder.tvMon.text = ""
            e.printStackTrace()
        }

        // Only the title switches between titleEN and titleTH; the company field is shown
        // unchanged in both languages.
        if (LanguageHelper.getApplicationLanguage(context) == ADALanguage.ENGLISH) {
            holder.tvTitle.text = detail.titleEN
            holder.tvDce.text = detail.company
        } else {
            holder.tvTitle.text = detail.titleTH
            holder.tvDce.text = detail.company
        }

        // The drawable and tint are reapplied on every bind. Color.parseColor throws
        // IllegalArgumentException if the theme's bgColor is not a colour string it recognises.
        holder.iconAdd.setImageDrawable(context.getDrawable(R.drawable.ic_add_circle_outline_black_24dp))

        holder.iconAdd.setColorFilter(Color.parseColor(theme.bgColor))
        // Listeners are replaced on each bind, so a recycled row never keeps the previous event's
        // dates or detail.
        holder.iconAdd.setOnClickListener {
            val act = context as Activity
            act.runOnUiThread {
                dialog.confirmDialog(context.getString(R.string.event_label_add_event_to_calendar), object : DialogHelper.ConfirmListener{
                    override fun onPositive() {
                        val startTime = Calendar.getInstance()
                        val endTime = Calendar.getInstance()
                        val from = dateFrom ?: return
                        val to = dateTo ?: return
                        startTime.time = from
                        endTime.time = to
                        // The end date is inclusive, so the entry runs to the end of that day.
                        endTime.add(Calendar.DAY_OF_MONTH, 1)
                        val title = if (LanguageHelper.getApplicationLanguage(context) == ADALanguage.ENGLISH) detail.titleEN else detail.titleTH
                        // title!! throws if the title for the current language is null. An event
                        // whose dateFrom and dateTo are the same day becomes an entry from that
                        // midnight to the next.
                        addCalendar(title!!, startTime, endTime)
                    }

                    override fun onNegative() {

                    }
                }, context.getString(R.string.event_label_add), context.getString(R.string.dialog_default_negative))
            }
        }

        holder.itemView.setOnClickListener {
            val fragment = FullDetailEventFragment.newInstance()
            val arg = Bundle()
            // The whole ADANewsfeed goes into the bundle, and the cast throws ClassCastException
            // unless it implements Serializable.
            arg.putSerializable("detail", detail as Serializable)
            fragment.arguments = arg

            (context as MainActivity).addFragment(fragment)
        }

        FontHelper.setFontBold(context, holder.tvDate, holder.tvTitle)
        FontHelper.setFontRegular(context, holder.tvMon, holder.tvDce)
        FontHelper.setFontAwesome(context, holder.iconAdd)
    }

    /**
     * Opens the system calendar editor already filled in, rather than writing the event directly,
     * so the user still saves or edits it. startActivity throws ActivityNotFoundException if no
     * installed app handles this intent.
     */
    fun addCalendar(title: String, startCalendar: Calendar, endCalendar: Calendar? ) {
        val intent = Intent(Intent.ACTION_EDIT)
        intent.type = "vnd.android.cursor.item/event"
        intent.putExtra(EXTRA_EVENT_BEGIN_TIME, startCalendar.timeInMillis)
        // The event is marked as not all-day, so times are exact. Since the dates parse to
        // midnight, the event spans from midnight of dateFrom to the midnight after dateTo.
        intent.putExtra(EXTRA_EVENT_ALL_DAY, false)

        // Without an end calendar, only the start time is sent and the calendar app chooses the
        // end.
        if (endCalendar != null) {
            intent.putExtra(EXTRA_EVENT_END_TIME, endCalendar.timeInMillis)
        }

        intent.putExtra(Events.TITLE, title)

        context.startActivity(intent)
    }

    /**
     * Looks up the row's five views once per holder, so binding only assigns values.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvDate: TextView = v.findViewById(R.id.tvDateAllEvent)
        val tvMon: TextView = v.findViewById(R.id.tvMonAllEvent)
        val tvTitle: TextView = v.findViewById(R.id.tvTitleAllEvent)
        val tvDce: TextView = v.findViewById(R.id.tvDceAllEvent)
        val iconAdd: ImageView = v.findViewById(R.id.imIconJoinAllEvent)
    }

    /**
     * This block runs after the property initializers above it, so context is already set when
     * DialogHelper and ADA are built.
     */
    init {
        dialog = DialogHelper(context)
        ada = ADA(context, LanguageHelper.getApplicationLanguage(context))
    }
}
