/*
 * Binds a JSONArray of holidays into rows with a month tab, a day tab, the holiday name and a
 * countdown. init builds the two tab backgrounds from the theme's bgColor, fixes "today" at
 * midnight, and picks the month-name locale. Each bind reads holiday_date in dd/MM/yyyy form and
 * holiday_name, formats the day and month, and passes today and the holiday date to
 * DateTimeUtil.printDifference. Rows for past holidays are faded, and the rest show a day count or
 * the "today" text. The two GradientDrawable instances are created once and set on every row.
 */
package gable.sto.adaarchitecture.ui.home.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.DateTimeUtil
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray

class AllHolidaysAdapter(var context: Context, var data: JSONArray, var theme: ADAUserTheme):RecyclerView.Adapter<AllHolidaysAdapter.ViewHolder>(){
    /**
     * Parses the holiday_date strings. dayFormat gives a two-digit day, so 05/03/2024 shows "05".
     */
    private val ofm = SimpleDateFormat("dd/MM/yyyy")
    private var dayFormat = SimpleDateFormat("dd")
    private var monthFormat: SimpleDateFormat?= null
    private var dateNow: Date = Date()
    private val gradientMonth = GradientDrawable()
    private val gradientDay = GradientDrawable()

    init {
        // cornerRadii holds x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the top corners of the month tab are rounded.
        gradientMonth.cornerRadii = floatArrayOf(10F, 10F, 10F, 10F, 0F, 0F, 0F, 0F)
        gradientMonth.setColor(Color.parseColor(theme.bgColor))

        gradientDay.cornerRadii = floatArrayOf(0F, 0F, 0F, 0F, 10F, 10F, 10F, 10F)
        gradientDay.setColor(Color.WHITE)
        // An 8 px border in the theme color; the white fill sits inside it.
        gradientDay.setStroke(8, Color.parseColor(theme.bgColor));

        val locale = if (LanguageHelper.getApplicationLanguage(context) == ADALanguage.THAI) Locale("th", "TH") else Locale("en", "EN")
        val df = SimpleDateFormat("dd/MM/yyyy", locale)
        // Formatting and then parsing drops the time of day, so 14:30 today becomes 00:00 today
        // and a holiday on the same date compares as zero days.
        dateNow = df.parse(df.format(Date())) as Date

        // Any language other than ENGLISH gets Thai month abbreviations.
        if (LanguageHelper.getApplicationLanguage(context) == ADALanguage.ENGLISH){
            monthFormat = SimpleDateFormat("MMM", Locale.ENGLISH)
        }else{
            monthFormat = SimpleDateFormat("MMM", Locale("th", "TH"))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_single_textview_holiday, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.length()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = data.getJSONObject(position)
        // JSONObject.getString throws JSONException if the key is missing.
        val date = item.getString("holiday_date")
        val name = item.getString("holiday_name")

        /*text date*/
        val dateTime = ofm.parse(date)
        // ofm.parse above turns the stored string into a Date, which both formatters reuse.
        holder.tvDay.text = dayFormat.format(dateTime)

        holder.tvMonth.text = monthFormat?.format(dateTime)

        /*text name holiday*/
        holder.tvHolidayName.text = name

        FontHelper.setFontBold(context, holder.tvMonth)
        FontHelper.setFontBold(context, holder.tvHolidayName, holder.tvDay)

        /*gradient date*/
        holder.tvDay.background = gradientDay
        holder.tvMonth.background = gradientMonth

        // Only the isPassed flag and the days count of the result are used below.
        val diff = DateTimeUtil.printDifference(dateNow, dateTime)
        if (diff.isPassed){
            // Faded rows clear the count, and the other branch sets alpha back to 1, so recycled
            // holders never keep the wrong state.
            holder.itemView.alpha = 0.5f
            holder.tvCountHoliday.text = ""
        }else{
            holder.itemView.alpha = 1f
            // A zero-day difference means the holiday is today and shows the "today" string
            // instead of a count. tvCountHoliday is cleared for past rows, so a recycled
            // holder does not show an older count.
            val deadline = if (diff.days > 0){
                // The string resource's format slot gets the day count, so 12 days inserts "12".
                val deadlineString = context.resources.getString(R.string.annual_holiday_count)
                String.format(deadlineString,
                diff.days.toString()
                )
            }else{
                context.resources.getString(R.string.today)
            }
            holder.tvCountHoliday.text = deadline
            FontHelper.setFontRegular(context, holder.tvCountHoliday)
        }
    }

    /**
     * The four views are looked up once, when the holder is created.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var tvMonth: TextView = itemView.findViewById(R.id.tvMonth)
        var tvDay: TextView = itemView.findViewById(R.id.tvDay)
        var tvHolidayName: TextView = itemView.findViewById(R.id.tvHolidayName)
        var tvCountHoliday: TextView = itemView.findViewById(R.id.tvCountHoliday)
    }
}
