/*
 * Binds a list of room reservations into RecyclerView rows that show the room, title, detail,
 * start and end date and time, and the booked duration, with edit and cancel actions. Formatters
 * are picked once, at construction, from the app language, and each bind parses the reservation's
 * begin and end strings with sdf before rendering them with dateOnly and timeOnly. Cancel opens a
 * remark dialog whose non-blank text is passed to fragList.onEdit with the reservation. Edit opens
 * a booking fragment that carries the reservation and the parsed dates, with fragList as its
 * target. Both click handlers cast the context to Activity, and edit also casts it to
 * MainActivity.
 */
package gable.sto.adaarchitecture.ui.services.room_reservation.list.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.services.room_reservation.list.RoomReservationListFragment
import gable.sto.adaarchitecture.ui.services.room_reservation.meeting.RoomReservationMeetingBookingFragment
import gable.sto.adaarchitecture.utils.DateTimeUtil
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAReserve
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * theme supplies the bgColor used for the duration circle's stroke and the divider line, and frag
 * receives the results of cancel and edit.
 */
class RoomReservationListAdapter(ctx: Context, listReReserve: List<ADAReserve>, private var isOwner: Boolean, theme: ADAUserTheme, frag: RoomReservationListFragment) :
        RecyclerView.Adapter<RoomReservationListAdapter.ViewHolder>() {

    private var context: Context? = ctx
    private var mData: List<ADAReserve>? = listReReserve
    private var ada = ADA(context, LanguageHelper.getApplicationLanguage(context!!))
    private var theme: ADAUserTheme? = theme
    private var dialog: DialogHelper? = DialogHelper(context!!)
    var fragList: RoomReservationListFragment? = frag
    /**
     * The pattern is the same in every language. Only the locale changes: Thai when the app
     * language is Thai, otherwise the device default.
     */
    private var sdf: SimpleDateFormat? = if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI) SimpleDateFormat("yyyy-MM-dd HH:mm", Locale("th", "TH"))
    else SimpleDateFormat("yyyy-MM-dd HH:mm")

    /**
     * Under Thai the MMM part is rendered with Thai month abbreviations. The time formatter below
     * does not depend on the language.
     */
    private var dateOnly: SimpleDateFormat? = if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI) SimpleDateFormat("dd MMM", Locale("th", "TH"))
    else SimpleDateFormat("dd MMM")

    private var timeOnly: SimpleDateFormat? = SimpleDateFormat("HH:mm")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
                LayoutInflater.from(parent.context).inflate(R.layout.custom_room_reservation_search_busy, parent, false)
        return ViewHolder(v)
    }

    /**
     * mData is assigned only from the non-null constructor list, so the !! does not fail here.
     */
    override fun getItemCount() = mData?.size!!
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val reserve = mData?.get(position)

            val meetingRoom = reserve?.meetingRoom
            holder.tvRoom?.let {
                // String.format prints a null room, building or floor name as the text "null"
                // rather than failing.
                it.text = String.format("%s @ %s, %s", meetingRoom?.name, meetingRoom?.building?.buildingName, meetingRoom?.floorName)
            }
            // Both times are parsed with the "yyyy-MM-dd HH:mm" pattern. A value in any other
            // shape throws, which skips the rest of this try block, so the row keeps whatever text
            // it had before and its edit and cancel actions are hidden.
            val beginDate = sdf?.parse(reserve?.beginTime)
            val endDate = sdf?.parse(reserve?.endTime)

            holder.tvTitle?.let {
                it.text = reserve?.usedTitle
            }
            holder.tvDetail?.let {
                it.text = reserve?.usedDetail
            }

            // Only the hours, minutes and isPassed of the result are read in this method.
            val timeToUsed = DateTimeUtil.printDifference(beginDate, endDate)

            holder.tvBetween?.let {
                // For example, 1 hour and 5 minutes is shown as "1:05" followed by the localized
                // hour label.
                it.text = String.format("%d:%02d %s", timeToUsed.hours, timeToUsed.minutes, context!!.getString(R.string.label_room_reservation_hour))
            }
            holder.tvStartDate?.let {
                it.text = dateOnly?.format(beginDate)
            }
            holder.tvStartTime?.let {
                it.text = timeOnly?.format(beginDate)
            }
            holder.tvEndDate?.let {
                it.text = dateOnly?.format(endDate)
            }
            holder.tvEndTime?.let {
                it.text = timeOnly?.format(endDate)
            }

            // Each bind builds a new drawable, so rows do not share one shape's state.
            val shape = GradientDrawable()
            // The radius is large enough to round the whole view into a pill or circle.
            shape.cornerRadius = 250.0f
            // The stroke width is 8 pixels. Color.parseColor throws on a malformed or missing
            // bgColor, which sends control to the catch block and hides the row's actions.
            shape.setStroke(8, Color.parseColor(theme?.bgColor))
            shape.setColor(Color.WHITE)
            holder.tvCircle?.let {
                it.background = shape
            }

            holder.line?.let {
                it.setBackgroundColor(Color.parseColor(theme?.bgColor))
            }

            // A reservation that has already ended can no longer be edited or cancelled
            val now = DateTimeUtil.printDifference(Date(), endDate)
            if (now.isPassed) {
                holder.tvEdit?.let { it.visibility = View.GONE }
                holder.tvCancel?.let { it.visibility = View.GONE }
            } else {
                holder.tvEdit?.let { it.visibility = View.VISIBLE }
                holder.tvCancel?.let { it.visibility = View.VISIBLE }
            }

            // Listeners are set again on every bind. This replaces the ones left on a recycled
            // row, so each click acts on the reservation at this position.
            holder.tvCancel?.setOnClickListener {
                (context!! as Activity).runOnUiThread {
                    dialog?.let {
                        val dialogListener = object : DialogHelper.DialogEditTextListener {
                            override fun onOK(text: String) {
                                // Blank or whitespace-only remarks are ignored, so the reservation
                                // is not passed on.
                                if (!text.trim().equals("", true)) {
                                    fragList?.onEdit(text,reserve!!)
                                }
                            }

                            // Dismissing the dialog changes nothing.
                            override fun onCancel() {
                            }
                        }

                        it.showPopUpDialogEditText(context!!.getString(R.string.label_room_reservation_cancel_reservation), // title
                                context!!.getString(R.string.label_room_reservation_remark), // detail
                                dialogListener // listener
                                , context!!.getString(R.string.label_room_reservation_dialog_ok)
                                , context!!.getString(R.string.label_room_reservation_dialog_cancel))
                    }
                }
            }
            holder.tvEdit?.setOnClickListener {
                (context!! as Activity).runOnUiThread {
                    try{
                        val fragment = RoomReservationMeetingBookingFragment.newInstance()
                        val args = Bundle()
                        // ADAReserve and Date are stored as Serializable. The keys are written
                        // exactly as shown, including "starDate".
                        args.putSerializable("reserve",reserve)
                        args.putSerializable("starDate",beginDate)
                        args.putSerializable("endDate",endDate)
                        fragment.arguments = args
                        // Request code 603 tags the result sent back to fragList from the booking
                        // fragment.
                        fragment.setTargetFragment(fragList, 603)
                        (context as MainActivity).addFragment(fragment)
                        // Rebinds every visible row after the booking fragment has been added.
                        notifyDataSetChanged()
                    }catch (e:Exception){
                        e.printStackTrace()
                    }

                }
            }

        } catch (e: Exception) {
            // A failure anywhere in binding, including in parsing, formatting or the color, leaves
            // the row unable to be edited or cancelled.
            e.printStackTrace()
            holder.tvEdit?.let { it.visibility = View.GONE }
            holder.tvCancel?.let { it.visibility = View.GONE }
        }

        // Fonts are applied outside the try block, so rows that failed to bind are still styled.
        // tvOwner and tvContact get fonts here but no text.
        FontHelper.setFontBold(context!!, holder.tvRoom, holder.tvTitle, holder.tvStartTime, holder.tvEndTime)
        FontHelper.setFontRegular(context!!, holder.tvStartDate, holder.tvEndDate, holder.tvBetween, holder.tvDetail, holder.tvOwner, holder.tvContact,holder.tvCancel,holder.tvEdit)
    }

    /**
     * Looks up the row's views once per inflated layout. Note the id mapping: circle goes to
     * tvCircle and tvDelete goes to tvCancel. A view missing from the layout stays null, and
     * binding then skips it through the ?.let calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvRoom: TextView? = null
        var tvStartDate: TextView? = null
        var tvEndDate: TextView? = null
        var tvStartTime: TextView? = null
        var tvEndTime: TextView? = null
        var tvBetween: TextView? = null
        var tvTitle: TextView? = null
        var tvDetail: TextView? = null
        var tvOwner: TextView? = null
        var tvContact: TextView? = null
        var tvCircle: TextView? = null
        var tvCancel: TextView? = null
        var tvEdit: TextView? = null
        var line: View? = null

        init {
            itemView.let {
                tvRoom = it.findViewById(R.id.tvRoom)
                tvStartDate = it.findViewById(R.id.tvStartDate)
                tvEndDate = it.findViewById(R.id.tvEndDate)
                tvStartTime = it.findViewById(R.id.tvStartTime)
                tvEndTime = it.findViewById(R.id.tvEndTime)
                tvBetween = it.findViewById(R.id.tvBetween)
                tvTitle = it.findViewById(R.id.tvTitle)
                tvDetail = it.findViewById(R.id.tvDetail)
                tvOwner = it.findViewById(R.id.tvOwner)
                tvContact = it.findViewById(R.id.tvContact)
                tvCircle = it.findViewById(R.id.circle)
                tvCancel = it.findViewById(R.id.tvDelete)
                tvEdit = it.findViewById(R.id.tvEdit)
                line = it.findViewById(R.id.line)
            }
        }
    }


}
