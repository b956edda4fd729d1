/*
 * Shows a RecyclerView list that mixes header strings with meeting rooms, drawing one
 * busy-reservation card per room. String items get the header layout, and any other item is cast
 * to ADAMeetingRoom and gets the busy layout. getItemViewType passes the position to
 * onCreateViewHolder so it can look up the item and pick a layout. onBindViewHolder fills each
 * card from the room's reserves using the shared date formatters and the theme color, hides edit
 * and delete, and makes the contact label fetch the reserver's personal data through ADA behind a
 * loading dialog from the shared DialogHelper. The context is also used as an Activity, so it must
 * be one.
 */
package gable.sto.adaarchitecture.ui.services.room_reservation.search.adapter

import android.app.Activity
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
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.FullDialog
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAPersonalDataListener
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAMeetingRoom
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * data holds String headers and ADAMeetingRoom items in display order; theme supplies the bgColor
 * used for header text, the circle stroke and the divider line.
 */
class RoomReservationSearchBusyRoomsAdapter(ctx: Context,
                                            data: ArrayList<Any>,
                                            starDate: Date,
                                            endDate: Date,
                                            theme: ADAUserTheme
) : RecyclerView.Adapter<RoomReservationSearchBusyRoomsAdapter.ViewHolder>() {

    /**
     * Declared nullable, but every use asserts it with !!, so it must stay set; the contact click
     * also casts it to Activity.
     */
    private var context: Context? = ctx
    private var mData: ArrayList<Any>? = data
    private var starDate: Date? = starDate
    private var endDate: Date? = endDate

    class ViewHolder : RecyclerView.ViewHolder{
        var tvHeader: TextView? = null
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
        var line: View? = null
        var tvDelete: TextView? = null
        var tvEdit: TextView? = null

        /**
         * One holder class serves both layouts: a header holder sets only tvHeader, and a room
         * holder sets every other view and leaves tvHeader null.
         */
        constructor(itemView: View, isHeader: Boolean) : super(itemView) {
            if (isHeader) {
                tvHeader = itemView.findViewById(R.id.tvHeaderRoomReservation)
            } else {
                tvRoom = itemView.findViewById(R.id.tvRoom)
                tvStartDate = itemView.findViewById(R.id.tvStartDate)
                tvEndDate = itemView.findViewById(R.id.tvEndDate)
                tvStartTime = itemView.findViewById(R.id.tvStartTime)
                tvEndTime = itemView.findViewById(R.id.tvEndTime)
                tvBetween = itemView.findViewById(R.id.tvBetween)
                tvTitle = itemView.findViewById(R.id.tvTitle)
                tvDetail = itemView.findViewById(R.id.tvDetail)
                tvOwner = itemView.findViewById(R.id.tvOwner)
                tvContact = itemView.findViewById(R.id.tvContact)
                tvCircle = itemView.findViewById(R.id.circle)
                line = itemView.findViewById(R.id.line)
                tvDelete = itemView.findViewById(R.id.tvDelete)
                tvEdit = itemView.findViewById(R.id.tvEdit)
            }
        }
    }

    /**
     * Built with the application language read once at construction; it is used only for the
     * contact lookup.
     */
    private var ada: ADA? = ADA(context, LanguageHelper.getApplicationLanguage(context!!))
    private var theme: ADAUserTheme? = theme
    /**
     * Shared by all rows: the contact click shows its loading dialog here, and both listener
     * callbacks close it.
     */
    var dialog: DialogHelper? = DialogHelper(context!!)

    /**
     * Parses the reserve begin and end times, so those strings must match the yyyy-MM-dd HH:mm
     * pattern; a mismatch throws a ParseException, which the catch in onBindViewHolder prints.
     */
    private var sdf: SimpleDateFormat? = if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI) {
        val locale: Locale = Locale("th", "TH")
        SimpleDateFormat("yyyy-MM-dd HH:mm", locale)
    } else {
        SimpleDateFormat("yyyy-MM-dd HH:mm")
    }

    /**
     * Formats dates as day plus short month name; with Thai as the app language the month name
     * comes from the Thai locale, otherwise from the default locale.
     */
    private var dateOnly: SimpleDateFormat? = if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI) {
        val locale: Locale = Locale("th", "TH")
        SimpleDateFormat("dd MMM", locale)
    } else {
        SimpleDateFormat("dd MMM")
    }

    /**
     * Always 24-hour hours and minutes, whatever the app language.
     */
    private var timeOnly: SimpleDateFormat? = SimpleDateFormat("HH:mm")

    /**
     * Because getItemViewType returns the position, the second parameter is the view type and
     * equals the adapter position, which is why it can index mData to choose the layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RoomReservationSearchBusyRoomsAdapter.ViewHolder {
        var holder: ViewHolder? = null
        try {
            if (mData?.get(position) is String) {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.custom_room_reservation_search_head, parent, false)
                holder = ViewHolder(view, true)

            } else {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.custom_room_reservation_search_busy, parent, false)
                holder = ViewHolder(view, false)
            }
        } catch (e: Exception) {
            // If inflation throws, holder stays null and the !! on return throws a
            // NullPointerException.
            e.printStackTrace()
        }
        return holder!!
    }

    override fun getItemCount(): Int {
        return this.mData?.size!!
    }

    override fun onBindViewHolder(holder: RoomReservationSearchBusyRoomsAdapter.ViewHolder, position: Int) {

        val data = mData?.get(position)

        // The header text is the string itself, colored with the theme bgColor, which must be a
        // value Color.parseColor accepts.
        if (data is String) {

            holder.tvHeader?.text = data.toString()
            holder.tvHeader?.setTextColor(Color.parseColor(theme?.bgColor))
        } else {
            try {

                // Any non-String item is treated as an ADAMeetingRoom; another type makes the cast
                // throw, the catch prints it, and the row stays unfilled. The room line reads name
                // @ building, floor.
                val room: ADAMeetingRoom? = data as ADAMeetingRoom?
                holder.tvRoom?.text = String.format("%s @ %s, %s", room?.name, room?.building?.buildingName, room?.floorName)

                // Every reserve writes into the same views, so a room with several reserves ends
                // up showing the last one; with no reserves only the room line is filled.
                room?.reserves?.forEach { reserve ->
                    val beginTime = sdf?.parse(reserve.beginTime)
                    val endTime = sdf?.parse(reserve.endTime)


                        holder.tvTitle?.text = reserve.usedTitle
                        holder.tvDetail?.text = reserve.usedDetail
                    // English uses the reserver's EN names and any other language the TH names,
                    // both after the "by" label.
                    if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.ENGLISH) {
                            holder.tvOwner?.text = String.format("%s %s %s",context!!.getString(R.string.label_room_reservation_by), reserve.reserveBy.firstNameEN, reserve.reserveBy.lastNameEN)
                        } else {
                        holder.tvOwner?.text = String.format("%s %s %s",context!!.getString(R.string.label_room_reservation_by), reserve.reserveBy.firstNameTH, reserve.reserveBy.lastNameTH)
                        }

                        // The hours and minutes of the result feed the duration text; %02d pads
                        // the minutes, so 1 hour 5 minutes shows as 1:05 followed by the hour
                        // label.
                        val diffDate = DateTimeUtil.printDifference(beginTime, endTime)
                    holder.tvBetween?.text = String.format("%d:%02d %s", diffDate.hours, diffDate.minutes, context!!.getString(R.string.label_room_reservation_hour))
                    holder.tvStartDate?.text = dateOnly?.format(beginTime)
                    holder.tvStartTime?.text = timeOnly?.format(beginTime)
                    holder.tvEndDate?.text = dateOnly?.format(endTime)
                    holder.tvEndTime?.text = timeOnly?.format(endTime)

                    // Stroke is 8 px in the theme color with a white fill; a 250 px corner radius
                    // makes a fully round shape for any view up to 500 px on a side.
                    val shape = GradientDrawable()
                            shape.setStroke(8, Color.parseColor(theme?.bgColor))
                            shape.cornerRadius = 250f
                            shape.setColor(Color.WHITE)

                    holder.tvCircle?.background = shape

                    holder.line?.setBackgroundColor(Color.parseColor(theme?.bgColor))

                    // Busy rooms are read-only here: edit and delete are hidden and only contact
                    // is offered.
                    holder.tvDelete?.visibility = View.GONE
                    holder.tvEdit?.visibility = View.GONE

                    holder.tvContact?.visibility = View.VISIBLE

                            // The listener captures the reserve of this loop pass, and each pass
                            // replaces it, so a click uses the last reserve.
                            holder.tvContact?.setOnClickListener(View.OnClickListener {

                            (context!! as Activity).runOnUiThread {

                                    // With no reserveBy the click does nothing and no dialog is
                                    // shown.
                                    if (reserve.reserveBy != null) {

                                    this.dialog?.loadingDialog()

                                    // The lookup is keyed by the reserver's userID and userGroup,
                                    // and the answer arrives through the listener.
                                    this.ada?.service?.getPersonalData(reserve.reserveBy.userID,
                                            reserve.reserveBy.userGroup,
                                            object : ADAPersonalDataListener {
                                                // user is asserted non-null, so a null user throws
                                                // after the dialog has been dismissed.
                                                override fun onSuccess(user: ADAContactUser?) {
                                                    this@RoomReservationSearchBusyRoomsAdapter.dialog?.dismissDialog()
                                                    // The loading dialog is dismissed on success and
                                                    // on failure.
                                                    FullDialog(context!!).dialogFullContactUser(user!!)
                                                }

                                                // Failures are only printed: the loading dialog
                                                // closes with no message shown.
                                                override fun onException(ex: Exception?) {
                                                    this@RoomReservationSearchBusyRoomsAdapter.dialog?.dismissDialog()
                                                    ex?.printStackTrace()
                                                }

                                            })
                                }
                            }
                        })
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Runs for both row kinds after the branch, even after a caught exception; header rows
        // pass null for every view but tvHeader, and room rows pass a null tvHeader.
        FontHelper.setFontBold(context!!, holder.tvHeader, holder.tvRoom, holder.tvTitle, holder.tvStartTime, holder.tvEndTime)
        FontHelper.setFontRegular(context!!, holder.tvStartDate, holder.tvEndDate, holder.tvBetween, holder.tvDetail, holder.tvOwner, holder.tvContact,
                holder.tvDelete, holder.tvEdit)
    }

    // The position is used as view type so onCreateViewHolder can pick the header or the room layout
    override fun getItemViewType(position: Int): Int {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position
    }
}
