/*
 * Renders a bus route's timetable as a vertical timeline in a RecyclerView, one row per
 * ADABusTimeTable entry. Each row shows the time, an optional remark, a circle icon and a calendar
 * icon drawn as icon-font glyphs. The entry's arrival and isPassed flags pick the row style and
 * whether tapping opens the FullDialog alarm dialog for the route. The dialog callbacks recolor
 * the calendar icon to show whether an alarm is set. Connector views above and below the circle
 * are hidden at the two ends of the list.
 */
package gable.sto.adaarchitecture.ui.services.shuttle_bus.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.FullDialog
import gable.sto.adacore.db.ADABusRoute
import gable.sto.adacore.db.ADABusTimeTable
import gable.sto.adacore.db.ADAUserTheme

class ShuttleBusTimeTableAdapter(var context: Context, var data: List<ADABusTimeTable>,
                                 var theme: ADAUserTheme, var route: ADABusRoute) :
    RecyclerView.Adapter<ShuttleBusTimeTableAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val itemView = LayoutInflater.from(context).inflate(R.layout.custom_shuttle_bus_timetable, parent, false) as View
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Rows are recycled, so every state-dependent property (colors, visibility, click listener) is
     * set on each branch below rather than relying on layout defaults.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]

        holder.tvTime.text = item.time
        if (item.remark != null) {
            holder.tvRemark.text = item.remark
        }

        // The circle takes the theme color; Color.parseColor throws IllegalArgumentException if
        // theme.bgColor is not a parsable color string.
        holder.iconCircle.setTextColor(Color.parseColor(theme.bgColor))
        holder.iconCircle.text = "\uf111"
        holder.iconCalendar.text = "\uf271"
        // The glyph texts only render correctly once the icon font is applied to these views.
        FontHelper.setFontAwesome(context, holder.iconCircle, holder.iconCalendar)
        FontHelper.setFontRegular(context, holder.tvTime, holder.tvRemark)

        // A calendar icon tinted with the theme color marks an entry for which checkAlarm returns
        // true; otherwise it stays light gray.
        if (FullDialog(context).checkAlarm(item)) {
            holder.iconCalendar.setTextColor(Color.parseColor(theme.bgColor))
        } else {
            holder.iconCalendar.setTextColor(context.getColor(R.color.light_gray))
        }

        // The last row gets a different glyph from all others; with 5 entries only position 4
        // takes the first branch.
        if (position ==  data.size - 1) {
            holder.iconCircle.text = "\uF0C8"
        } else {
            holder.iconCircle.text = "\uF111"
        }

        // The arriving bus gets a blinking icon
        if (item.arrival) {
            // Alpha goes from 0 to 1 over 800 ms, then REVERSE fades it back, repeating forever,
            // so the arriving bus's circle pulses.
            val blinkAnimation = AlphaAnimation(0.0f, 1.0f)
            blinkAnimation.duration = 800
            blinkAnimation.startOffset = 20 // start animation after 20ms
            blinkAnimation.repeatMode = Animation.REVERSE
            blinkAnimation.repeatCount = Animation.INFINITE
            holder.iconCircle.startAnimation(blinkAnimation)
            holder.iconCalendar.visibility = View.VISIBLE

            // Tapping opens the alarm dialog; click() tints the calendar with the theme color and
            // cancel() grays it, each with a centered long toast.
            holder.itemView.setOnClickListener {
                FullDialog(context).dialogAlarmBusTime(route, item, object : FullDialog.AlarmClick {
                    override fun click() {
                        val toast = Toast.makeText(context, context.getString(R.string.alert_created),
                            Toast.LENGTH_LONG)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                        holder.iconCalendar.setTextColor(Color.parseColor(theme.bgColor))
                    }

                    override fun cancel() {
                        val toast = Toast.makeText(context, context.getString(R.string.alert_cancel),
                            Toast.LENGTH_LONG)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                        holder.iconCalendar.setTextColor(context.getColor(R.color.light_gray))
                    }
                })
            }
        } else if (item.isPassed) {
            // INVISIBLE keeps the icon's space so row layout stays aligned, and the listener is
            // cleared so a recycled holder does not keep a previous row's tap action.
            holder.iconCalendar.visibility = View.INVISIBLE

            holder.itemView.setOnClickListener(null)
        } else {
            // Upcoming rows get an outlined circle: a 4 px theme-colored stroke with white glyph
            // text.
            val gd = GradientDrawable()
            gd.setStroke(4, Color.parseColor(theme.bgColor))
            holder.iconCircle.setTextColor(Color.WHITE)
            // Only non-last rows are rounded; with 5 entries positions 0 to 3 get radius 180 and
            // position 4 keeps a square border matching its different glyph.
            if (position < data.size - 1) {
                gd.cornerRadius = 180f
            }
            holder.iconCircle.background = gd
            holder.iconCircle.visibility = View.VISIBLE
            holder.iconCalendar.visibility = View.VISIBLE
            holder.itemView.setOnClickListener {
                FullDialog(context).dialogAlarmBusTime(route, item, object : FullDialog.AlarmClick {
                    override fun click() {
                        val toast = Toast.makeText(context, context.getString(R.string.alert_created),
                            Toast.LENGTH_LONG)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                        holder.iconCalendar.setTextColor(Color.parseColor(theme.bgColor))
                    }

                    override fun cancel() {
                        val toast = Toast.makeText(context, context.getString(R.string.alert_cancel),
                            Toast.LENGTH_LONG)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                        holder.iconCalendar.setTextColor(context.getColor(R.color.light_gray))
                    }
                })
            }
        }

        // First row hides the top connector, last row hides the bottom one. A single-entry list
        // matches only the first branch, so its bottom connector stays visible.
        if (position == 0) {
            holder.top.visibility = View.INVISIBLE
            holder.bottom.visibility = View.VISIBLE
        } else if (position == data.size - 1) {
            holder.top.visibility = View.VISIBLE
            holder.bottom.visibility = View.INVISIBLE
        } else {
            holder.top.visibility = View.VISIBLE
            holder.bottom.visibility = View.VISIBLE
        }
    }

    /**
     * Looks up each row's views once per inflated row; the casts throw if an id is missing or not
     * a TextView.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iconCircle = itemView.findViewById(R.id.iconCircle) as TextView
        var tvTime = itemView.findViewById(R.id.tvTime) as TextView
        var tvRemark = itemView.findViewById(R.id.tvRemark) as TextView
        var iconCalendar = itemView.findViewById(R.id.iconCalendar) as TextView
        var top = itemView.findViewById(R.id.top) as View
        var bottom = itemView.findViewById(R.id.bottom) as View
    }
}
