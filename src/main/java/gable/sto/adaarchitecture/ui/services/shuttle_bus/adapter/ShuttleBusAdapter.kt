/*
 * Binds each shuttle bus route to a row that shows its name, a numbered pin image and a nested
 * timetable list. For each bound row the adapter asks the ADA service for that route's timetable.
 * The callback stamps every entry with today's time, marks passed entries and the first upcoming
 * one, and writes into the fragment's totalMinutes, foundDepartureTime and timeDepart. All rows
 * share those fields. The nested adapter is attached on the UI thread, but only if the holder
 * still shows the same position.
 */
package gable.sto.adaarchitecture.ui.services.shuttle_bus.adapter

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.services.shuttle_bus.ShuttleBusFragment
import gable.sto.adaarchitecture.utils.DateTimeUtil
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADABusTimeTableListener
import gable.sto.adacore.db.ADABusRoute
import gable.sto.adacore.db.ADABusTimeTable
import gable.sto.adacore.db.ADAUserTheme

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ShuttleBusAdapter(
    var context: Context,
    var data: List<ADABusRoute>,
    var theme: ADAUserTheme,
    var fragment: ShuttleBusFragment
) : RecyclerView.Adapter<ShuttleBusAdapter.ViewHolder>() {

    /**
     * If service is null, the safe call skips the request, and the row keeps no timetable adapter.
     */
    var ada: ADA = ADA(context)

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var tvRoute: TextView = itemView.findViewById(R.id.tvRouteName)
        var tvIcon: ImageView = itemView.findViewById(R.id.icon)
        var recyclerViewTimeTable: RecyclerView = itemView.findViewById(R.id.recyclerViewTimeTable)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val v: View = inflater.inflate(R.layout.custom_shuttle_bus_route, parent, false)

        return ShuttleBusAdapter.ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The callback captures this position and checks it again before attaching the nested
        // list.
        val pos = holder.adapterPosition

        // Show
        if (data[pos].endName != null) {
            holder.tvRoute.text = data[pos].endName.trim()
        }

        // The pin number is the position offset by two, so the first row gets pin 2.
        holder.tvIcon.setImageBitmap(fragment.generatePinNumber(pos + 2))

        FontHelper.setFontBold(context, holder.tvRoute)
        FontHelper.setFontAwesome(context)


        // Timetable strings must match HH:mm, such as "07:30". Otherwise parse throws, and the !!
        // below fails on null.
        val dateFormat = SimpleDateFormat("HH:mm", Locale("th", "TH"))
        var alarmCalendar: Calendar = Calendar.getInstance(Locale("th", "TH"))
        var busCalendar: Calendar = Calendar.getInstance(Locale("th", "TH"))

        ada.service?.getBusTimeTable(data[pos], object: ADABusTimeTableListener {
            override fun onSuccess(timetable: List<ADABusTimeTable>?) {
                if (timetable != null) {
                    var foundNextTime = false
                    for (time in timetable) {
                        val timeFromDB = dateFormat.parse(time.time)
                        busCalendar.time = timeFromDB!!
                        // A fresh calendar is needed for each entry because it is stored in
                        // timeAlarm. It keeps today's date, seconds and milliseconds, and only
                        // hour and minute are replaced.
                        alarmCalendar = Calendar.getInstance(Locale("th", "TH"))
                        alarmCalendar.set(Calendar.HOUR_OF_DAY, busCalendar.get(Calendar.HOUR_OF_DAY))
                        alarmCalendar.set(Calendar.MINUTE, busCalendar.get(Calendar.MINUTE))
                        time.timeAlarm = alarmCalendar

                        val diff = DateTimeUtil.printDifference(Date(), alarmCalendar.time)

                        Log.d("POM", "${time.time} = ${diff.isPassed()}")
                        time.isPassed = diff.isPassed()
                         // This is OR-accumulated over every entry of every bound row and is never
                         // reset here. One upcoming entry anywhere keeps it true.
                         fragment.foundDepartureTime = fragment.foundDepartureTime || !diff.isPassed()

                        // Find total minute
                        val modeTotal = (diff.getHours() * 60) + diff.getMinutes()
                        // The fragment keeps the smallest positive wait across all rows, and 0
                        // means unset. For waits of 25 and 10 minutes, totalMinutes ends at 10.
                        // Waits of zero or less are ignored.
                        if (modeTotal > 0) {
                            if (modeTotal < fragment.totalMinutes || fragment.totalMinutes == 0) {
                                fragment.totalMinutes = (diff.getHours() * 60) + diff.getMinutes()
                            }
                        }

                        // Only the first entry in list order that has not passed is flagged as
                        // arrival.
                        if (!foundNextTime && !time.isPassed) {
                            time.arrival = true
                            foundNextTime = true

                            // Only the first row sets the text here, but the block after the loop
                            // rewrites timeDepart for every row anyway.
                            if (pos == 0) {
                                Log.d("POM", "totalMinutes = ${fragment.totalMinutes}")
                                if (fragment.totalMinutes > 0)
                                    fragment.timeDepart = if (LanguageHelper.isThaiLanguage(context))
                                        "${fragment.totalMinutes} นาที"
                                    else
                                        "${fragment.totalMinutes} minutes"

                            }
                        }
                    }

                    // Found out of service time
                    Log.d("POM", "foundDepartureTime = ${fragment.foundDepartureTime}, totalMinutes = ${fragment.totalMinutes}")
                    // The label shows out of service when no upcoming entry has been seen in any
                    // row, or when one was seen but no positive wait was recorded.
                    if (!fragment.foundDepartureTime) {
                        fragment.timeDepart = context.getString(R.string.label_out_of_service)
                    } else if (fragment.totalMinutes > 0) {
                            fragment.timeDepart = if (LanguageHelper.isThaiLanguage(context))
                                "${fragment.totalMinutes} นาที"
                            else
                                "${fragment.totalMinutes} minutes"
                    } else {
                        fragment.timeDepart = context.getString(R.string.label_out_of_service)
                    }

                    val timetableAdapter = ShuttleBusTimeTableAdapter(context, timetable, theme, data[pos])
                    val layoutManager: LinearLayoutManager = LinearLayoutManager(context)
                    (context as Activity).runOnUiThread {
                        // A recycled holder now bound to another route must not receive this
                        // route's timetable.
                        if (holder.adapterPosition == pos) {
                            holder.recyclerViewTimeTable.layoutManager = layoutManager
                            holder.recyclerViewTimeTable.adapter = timetableAdapter
                        }
                    }
                }
            }

            // Failures are only printed, and the row's nested list stays unchanged.
            override fun onException(e: Exception?) {
                e?.printStackTrace()
            }
        })
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
