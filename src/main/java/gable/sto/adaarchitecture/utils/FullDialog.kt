/*
 * Builds and shows full-window dialogs: a contact card, an ad detail sheet, a shuttle bus reminder
 * picker, a chat-room creation menu, a chat-bot invitation, a driver list, a text input box and a
 * chat-group editor. Each dialog method inflates its own layout, creates a Dialog, sets up its
 * window, wires views and listeners, then attaches the view and usually shows it; no method keeps
 * the dialog afterwards. The shared ADA instance supplies image URLs, the theme colour and service
 * calls, and the theme is read on a background thread before colours are applied on the UI thread.
 * Several methods cast the context to Activity, so the class needs an Activity context. Shuttle
 * bus reminders are recorded as ids in a JSON array in SharedPreferences: keepAlarmManager writes
 * them, and checkAlarm reads them to decide whether dialogAlarmBusTime offers to set a reminder or
 * to cancel one.
 */
package gable.sto.adaarchitecture.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.contact.subchat.WebChatActivity
import gable.sto.adaarchitecture.ui.services.shuttle_bus.adapter.DriverAdapter
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAAdsViewedListener
import gable.sto.adacore.callback.ADAFindChatGroupListener
import gable.sto.adacore.callback.SuccessListener
import gable.sto.adacore.db.ADAAds
import gable.sto.adacore.db.ADABusRoute
import gable.sto.adacore.db.ADABusTimeTable
import gable.sto.adacore.db.ADABusVehicle
import gable.sto.adacore.db.ADAChatGroup
import gable.sto.adacore.db.ADAChatGroupEvent
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.utils.ADALanguage

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.android.synthetic.main.custom_dialog_full_contact_user.view.*
import kotlinx.android.synthetic.main.custom_dialog_full_detail_ads.view.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds only the context and one ADA instance, and each call builds a fresh Dialog, so dialogs can
 * stack; for example, dialogInputEdit opens on top of the contact card.
 */
class FullDialog(val context: Context) {

    /**
     * Created once with the class and used by most methods for getGlideUrl, theme and service; the
     * nickname block and dialogShuttleBusDriver build their own ADA instead.
     */
    val ada = ADA(context)

    fun dialogFullContactUser(user: ADAContactUser) {
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent, so the root's layout params are settled when setContentView
        // runs at the end.
        val view = inflater.inflate(R.layout.custom_dialog_full_contact_user, null, false)
        // The window is stretched to MATCH_PARENT both ways with a transparent background, so only
        // the layout's own drawing is seen. The flags assignment replaces all existing window
        // flags with FLAG_DIM_BEHIND alone. The same setup repeats in the other dialog methods.
        val dialog = Dialog(context, R.style.ContactDialogTheme)
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val param = dialog.window?.attributes
        param?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        dialog.window?.attributes = param

        // officeMobile stays null unless a usable biz_mobileno entry is found below; mobile starts
        // as the personal number and is replaced by the office number in that case.
        var officeMobile: String? = null
        var mobile: String? = user.mobile


        // Without a cover image id, the placeholder drawable itself is loaded, so the cover is
        // never left empty.
        if (user.contactCoverImage != null) {
            GlideApp.with(context)
                .load(ada.getGlideUrl(user.contactCoverImage))
                .placeholder(R.drawable.im_placeholder)
                .into(view.imageCover)
        } else {
            Glide.with(context).load(context.getDrawable(R.drawable.im_placeholder))
                .into(view.imageCover)
        }

        // The avatar side is 30% of the screen width; on a 1080-pixel-wide screen that is 324. It
        // is used both as the Glide override size and for the margin below. The cast requires an
        // Activity context.
        val size = (DimensionHelper.getWidthOfScreen(context as Activity) * 30 / 100).toInt()

        // Both null and empty image ids take the placeholder branch, which still circle-crops at
        // the same size, so the avatar keeps one shape either way.
        if (user.userImage != null && user.userImage != "") {
            GlideApp.with(context)
                .load(ada.getGlideUrl(user.userImage))
                .override(size, size)
                .placeholder(R.drawable.im_person_placeholder)
                .circleCrop()
                .into(view.imageUser)
        } else {
            GlideApp.with(context)
                .load(R.drawable.im_person_placeholder)
                .override(size, size)
                .placeholder(R.drawable.im_person_placeholder)
                .circleCrop()
                .into(view.imageUser)
        }


        // topMargin = size - 1.5 * size = -0.5 * size; with size 324 the margin is -162, so half
        // of the avatar overlaps the area above it.
        view.imageUser.layoutParams = (view.imageUser.layoutParams as MarginLayoutParams).apply {
            topMargin = (size - (size * 1.5)).toInt()
        }

        // The theme is read off the main thread, and every view change inside waits for
        // runOnUiThread. Until that runs, the nickname row shows the layout's defaults and has no
        // click listener.
        AsyncTask.execute {
            val nickName = ADA(context).theme

            (context as Activity).runOnUiThread {
                // A saved nickname is stored in SharedPreferences under userID + "-" + userGroup,
                // for example "42-7"; when nothing is saved, the Thai nickname is shown.
                view.tvNickname.text =
                    SharedPreferencesUtil(context).getString(
                        user.userID + "-" + user.userGroup,
                        user.nickNameTH
                    )
                view.tvNickname.setTextColor(Color.parseColor(nickName.bgColor))

                view.iconEdit.text = "\uf044"
                FontHelper.setFontAwesome(context, view.iconEdit)
                view.iconEdit.setTextColor(Color.parseColor(nickName.bgColor))

                // The edit box is pre-filled with nickNameTH, not with the saved nickname.
                // Confirming updates the label and overwrites the saved value, even with an empty
                // string.
                view.layoutNickname.setOnClickListener {
                    dialogInputEdit(
                        context.resources.getString(R.string.contact_label_set_caller_name),
                        user.nickNameTH,
                        object : EditTextListener {
                            override fun confirm(text: String) {
                                view.tvNickname.text = text
                                SharedPreferencesUtil(context).saveValue(
                                    user.userID + "-" + user.userGroup,
                                    text
                                )
                            }
                        })
                }
            }
        }


        // The title may contain HTML, so the plain string picked here is passed through
        // Html.fromHtml just below. On N and later it uses FROM_HTML_MODE_COMPACT; older versions
        // use the one-argument call.
        view.textViewTitle.text = if (LanguageHelper.isThaiLanguage(context))
            user.contactDisplay
        else
            user.contactDisplayEN

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.textViewTitle.text = Html.fromHtml(
                view.textViewTitle.text.toString(), Html.FROM_HTML_MODE_COMPACT
            )
        } else {
            view.textViewTitle.text =
                Html.fromHtml(view.textViewTitle.text.toString())
        }

        // contact is a JSONArray of entries read by their attr and value keys, or null. A null
        // skips the scan and is handed to both adapters as it is.
        val contact = user.getContactDisplay(user, LanguageHelper.getApplicationLanguage(context))

        if (contact != null) {
            // Only the first entry whose attr is biz_mobileno is checked. The loop breaks there
            // even when its value is empty or "--", and in that case the personal mobile stays in
            // use.
            for (i in 0 until contact.length()) {
                if (contact.getJSONObject(i).has("attr")) {
                    if (contact.getJSONObject(i).getString("attr") == "biz_mobileno") {
                        val value = contact.getJSONObject(i).getString("value")
                        if (value != "" && value != "--") {
                            officeMobile = value
                            mobile = officeMobile
                        }
                        break
                    }
                }
            }
        }

        val layoutManager = LinearLayoutManager(context)

        // Lists the contact entries vertically; the action row below scrolls horizontally.
        val adapter =
            DialogContactUserAdapter(context, contact)

        view.recyclerViewDialog.layoutManager = layoutManager
        view.recyclerViewDialog.adapter = adapter

        // Builds four action entries, each with a glyph code drawn by the FontAwesome font, a
        // label, a type and its data; DialogContactUserActionAdapter receives them in this order.
        // The call entry takes mobile, so a usable office number wins over the personal one.
        val dataAction = JSONArray().apply {
            put(
                JSONObject().apply {
                    put("icon", "\uf095")
                    put("action", context.resources.getString(R.string.contact_label_call))
                    put("type", "call")
                    put("data", mobile)
                })
            put(
                JSONObject().apply {
                    put("icon", "\uf003")
                    put("action", context.resources.getString(R.string.contact_label_email))
                    put("type", "email")
                    put("data", user.email)
                })
            put(
                JSONObject().apply {
                    put("icon", "\uf0c5")
                    put("action", context.resources.getString(R.string.label_choose_copy))
                    put("type", "copy")
                    // The copy entry has an empty data value; the adapter also receives user and
                    // contact.
                    put("data", "")
                })
            put(
                JSONObject().apply {
                    put("icon", "\uf234")
                    put("action", context.resources.getString(R.string.contact_label_add_book))
                    put("type", "book")
                    // The address-book entry always uses the personal mobile, never the office
                    // number, along with both Thai and English names and the email.
                    put("mobile", user.mobile)
                    put("name_th", user.firstNameTH)
                    put("name_en", user.firstNameEN)
                    put("lastname_th", user.lastNameTH)
                    put("lastname_en", user.lastNameEN)
                    put("email", user.email)
                })
        }

        val layoutActionManager = LinearLayoutManager(context, HORIZONTAL, false)

        val adapterAction =
            DialogContactUserActionAdapter(context, dataAction, user, contact).apply {
                // This stays null unless the scan above found a usable office number.
                this.officeMobile = officeMobile
            }

        view.recyclerViewAction.layoutManager = layoutActionManager
        view.recyclerViewAction.adapter = adapterAction

        view.iconClose.text = "\uf00d"

        view.iconClose.setOnClickListener {
            dialog.dismiss()
        }

        FontHelper.setFontRegular(context, view.textViewTitle)
        FontHelper.setFontAwesome(context, view.iconClose)
        view.layoutMain.requestLayout()

        // The content is attached only after every view is set up; the background nickname block
        // may still update it after show.
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * ads may be null. In that case no viewed mark is sent, the text fields stay empty, and both
     * dates fall back to the current time.
     */
    fun dialogFullDetailAds(ads: ADAAds?) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.custom_dialog_full_detail_ads, null, false)
        val dialog = Dialog(context, R.style.AdsDetailDialogTheme)
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        val param = dialog.window?.attributes
        // Unlike the contact card, this window keeps its theme's background and is pinned to the
        // top.
        param?.gravity = Gravity.TOP
        param?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        dialog.window?.attributes = param


        // A viewed mark is sent on each opening when the ad has an id. The result is only logged
        // and does not change the dialog.
        ads?.id?.let {
            ada.service.markAsViewed(it, object : ADAAdsViewedListener {
                override fun onSuccess(success: Boolean?) {
                    Log.d("FullDialog", "mark ads as viewed")
                }

                override fun onException(ex: Exception?) {
                    ex?.printStackTrace()
                }
            })
        }

        GlideApp.with(context)
            .load(ada.getGlideUrl(ads?.imageID))
            .placeholder(R.drawable.im_placeholder)
            .into(view.image_cover_dialog_full_detail_ads)

        // Tapping the cover opens FullImageActivity with the raw image id in the "path" extra; the
        // id is null when ads is null.
        view.image_cover_dialog_full_detail_ads.setOnClickListener {
            val intent = Intent(context, FullImageActivity::class.java)
            intent.putExtra("path", ads?.imageID)
            context.startActivity(intent)
        }


        view.text_title_dialog_full_detail_ads.text =
            if (LanguageHelper.isThaiLanguage(context)) ads?.title else ads?.titleEN

        view.icon_date_dialog_full_detail_ads.text = "\uf017"

        val dateMonth: SimpleDateFormat
        val date: SimpleDateFormat
        val month: SimpleDateFormat
        val time: SimpleDateFormat
        val lang = LanguageHelper.getApplicationLanguage(context)

        // Any language other than ADALanguage.ENGLISH gets Thai month names.
        if (lang == ADALanguage.ENGLISH) {
            dateMonth = SimpleDateFormat("d MMMM", Locale("en"))
            date = SimpleDateFormat("d", Locale("en"))
            month = SimpleDateFormat("MMMM", Locale("en"))
            time = SimpleDateFormat("HH:mm", Locale("en"))
        } else {
            dateMonth = SimpleDateFormat("d MMMM", Locale("th"))
            date = SimpleDateFormat("d", Locale("th"))
            month = SimpleDateFormat("MMMM", Locale("th"))
            time = SimpleDateFormat("HH:mm", Locale("th"))
        }

        // All four display formatters use a fixed offset seven hours ahead of GMT, whatever the
        // device zone is.
        dateMonth.timeZone = TimeZone.getTimeZone("GMT+07:00")
        date.timeZone = TimeZone.getTimeZone("GMT+07:00")
        month.timeZone = TimeZone.getTimeZone("GMT+07:00")
        time.timeZone = TimeZone.getTimeZone("GMT+07:00")

        // The parser has no zone set, so the "yyyy-MM-dd HH:mm:ss" strings are read in the
        // device's default zone and then shown at +07:00. On a device already at that offset, the
        // clock time does not change.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        val start: Date? =
            if (ads?.startDate != null) df.parse(ads.startDate) else null
        // A missing end date reuses the start date, so a single-date ad has equal start and end
        // and shows one date.
        val end: Date? =
            if (ads?.endDate != null) df.parse(ads.endDate)
            else if (ads != null) (if (ads.startDate != null) df.parse(ads.startDate) else null)
            else null

        // With no start date, the calendar keeps the current time. The zone is set after the time,
        // so the fields read below are computed at +07:00.
        val calendarStart = Calendar.getInstance()
        if (start != null) calendarStart.time = start
        calendarStart.timeZone = TimeZone.getTimeZone("GMT+07:00")

        val calendarEnd = Calendar.getInstance()
        if (end != null) calendarEnd.time = end
        calendarEnd.timeZone = TimeZone.getTimeZone("GMT+07:00")

        val startDateMonth = dateMonth.format(calendarStart.time)
        val endDateMonth = dateMonth.format(calendarEnd.time)

        val startDate = date.format(calendarStart.time)
        val endDate = date.format(calendarEnd.time)

        val startMonth = month.format(calendarStart.time)
        val endMonth = month.format(calendarEnd.time)

        val startYear = DateTimeUtil.dateToRealYear(context, calendarStart.time)
        val endYear = DateTimeUtil.dateToRealYear(context, calendarEnd.time)

        // Same day of month: a single date, or a "date month year" range; otherwise a full day-month-year range
        if (calendarStart[Calendar.DAY_OF_MONTH] == calendarEnd[Calendar.DAY_OF_MONTH]) {
            // For example, a start and end of 5 March 09:00 print "5 March <year>" once, while an
            // end of 5 April prints "5 March <year> - 5 April <year>". A start of 5 March with an
            // end of 7 March takes the last branch and prints "5 March <year> - 7 March <year>".
            // The same date with a different HH:mm also takes the two-part form.
            if (calendarStart[Calendar.MONTH] == calendarEnd[Calendar.MONTH]
                && calendarStart[Calendar.YEAR] == calendarEnd[Calendar.YEAR]
                && time.format(calendarStart.time).equals(time.format(calendarEnd.time), true)
            ) {
                view.text_date_dialog_full_detail_ads.text =
                    String.format("%s %s", startDateMonth, startYear)
            } else {
                view.text_date_dialog_full_detail_ads.text = String.format(
                    "%s %s - %s %s",
                    startDateMonth, startYear, endDateMonth, endYear
                )
            }
        } else {
            view.text_date_dialog_full_detail_ads.text = String.format(
                "%s %s %s - %s %s %s",
                startDate, startMonth, startYear, endDate, endMonth, endYear
            )
        }

        view.icon_author_dialog_full_detail_ads.text = "\uf02c"
        view.text_author_dialog_full_detail_ads.text = ads?.author

        // The detail is rendered with the one-argument Html.fromHtml on every version; a null
        // detail becomes an empty string.
        view.text_detail_dialog_full_detail_ads.text =
            if (LanguageHelper.isThaiLanguage(context)) Html.fromHtml(ads?.detail ?: "") else Html.fromHtml(ads?.detailEN ?: "")

        view.icon_close_dialog_full_detail_ads.text = "\uf00d"
        view.text_close_dialog_full_detail_ads.text = context.getString(R.string.label_close)
        view.layout_button_close_dialog_full_detail_ads.setOnClickListener {
            dialog.dismiss()
        }

        // These views get the FontAwesome font so the glyph codes set above draw as icons.
        FontHelper.setFontAwesome(
            context,
            view.icon_date_dialog_full_detail_ads,
            view.icon_author_dialog_full_detail_ads,
            view.icon_close_dialog_full_detail_ads
        )

        FontHelper.setFontRegular(
            context,
            view.text_date_dialog_full_detail_ads,
            view.text_author_dialog_full_detail_ads,
            view.text_detail_dialog_full_detail_ads,
            view.text_close_dialog_full_detail_ads
        )

        FontHelper.setFontBold(context, view.text_title_dialog_full_detail_ads)

        view.layout_main_dialog_full_detail_ads.requestLayout()

        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Shows three reminder choices for one departure, or, when a reminder for this time is already
     * recorded, asks to cancel it. listener.click fires after a reminder is set, and
     * listener.cancel after one is cancelled.
     */
    fun dialogAlarmBusTime(route: ADABusRoute, time: ADABusTimeTable, listener: AlarmClick) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.custom_dialog_shuttle_bus_time, null, false)
        val dialog = Dialog(context, R.style.ContactDialogTheme)
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val param = dialog.window?.attributes
        param?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        dialog.window?.attributes = param

        val tvLabel = view.findViewById<TextView>(R.id.tvLabel)
        val tv15 = view.findViewById<TextView>(R.id.tv15)
        val tv10 = view.findViewById<TextView>(R.id.tv10)
        val tv5 = view.findViewById<TextView>(R.id.tv5)
        val line1 = view.findViewById<View>(R.id.line1)
        val line2 = view.findViewById<View>(R.id.line2)
        FontHelper.setFontBold(context, tvLabel)
        FontHelper.setFontRegular(context, tv15, tv10, tv5)

        // current is the gap from now to the departure time; only its hours and minutes fields are
        // read.
        val current = DateTimeUtil.printDifference(Date(), time.timeAlarm.time)

        // count tracks how many of the three options stay visible, and options are hidden only
        // when hours is 0. With 12 minutes left, tv15 and line1 go (below 20) and tv10 and line2
        // go (below 15), while tv5 stays, so count is 1. With 7 minutes left all three go, count
        // is 0 and the dialog is not shown.
        var count = 3
        if (current.hours == 0) {
            if (current.minutes < 20) {
                tv15.gone();line1.gone();count -= 1
            }
            if (current.minutes < 15) {
                tv10.gone();line2.gone();count -= 1
            }
            if (current.minutes < 10) {
                tv5.gone();count -= 1
            }
        }

        // In this branch only tv15 is left, relabelled as cancel. What the user sees is the
        // DialogHelper confirmation, whose positive button cancels the reminder and calls
        // listener.cancel. setContentView and show are called only in the else branch.
        if (checkAlarm(time)) {
            tv10.gone()
            tv5.gone()
            line1.gone()
            line2.gone()
            tv15.text = context.resources.getString(R.string.alert_cancel)
            tv15.setOnClickListener {
                NotificationScheduleHelper.cancelReminder(context, time)
                listener.cancel()
                dialog.dismiss()
            }
            val d = DialogHelper(context)
            d.confirmDialog(context.getString(R.string.alert_cancel), object :
                DialogHelper.ConfirmListener {
                override fun onPositive() {
                    NotificationScheduleHelper.cancelReminder(context, time)
                    listener.cancel()
                }

                override fun onNegative() {}
            }, context.getString(R.string.alert_yes), context.getString(R.string.alert_no))
        } else {
            // The leads are 20 * 60 * 1000 = 1,200,000 for tv15, 15 * 60 * 1000 = 900,000 for tv10
            // and 10 * 60 * 1000 = 600,000 for tv5. These match the 20, 15 and 10 minute
            // thresholds used for hiding above.
            tv15.setOnClickListener {
                NotificationScheduleHelper.setReminder(context, route, time.timeAlarm, 20 * 60 * 1000)
                listener.click()
                dialog.dismiss()
                // The id is recorded after the reminder is set and the dialog is closed, so the
                // next checkAlarm for this time returns true.
                keepAlarmManager(time)
            }
            tv10.setOnClickListener {
                NotificationScheduleHelper.setReminder(context, route, time.timeAlarm, 15 * 60 * 1000)
                listener.click()
                dialog.dismiss()
                keepAlarmManager(time)
            }
            tv5.setOnClickListener {
                NotificationScheduleHelper.setReminder(context, route, time.timeAlarm, 10 * 60 * 1000)
                listener.click()
                dialog.dismiss()
                keepAlarmManager(time)
            }

            dialog.setContentView(view)
            // With count 0, no option fits before departure and nothing is shown, although the
            // listeners are still attached.
            if (count > 0) dialog.show()
        }
    }

    /**
     * Appends {"id": <NotificationScheduleHelper.alarmId>} to the JSON array stored under
     * "shuttle_bus_alarm". It does not check whether the id is already there.
     */
    private fun keepAlarmManager(time: ADABusTimeTable) {
        // The id comes from NotificationScheduleHelper.alarmId, and checkAlarm derives it the same
        // way, so the two match for the same timeAlarm.
        val id_int = NotificationScheduleHelper.alarmId(time.timeAlarm)
        try {
            var jArr = JSONArray()
            // When nothing is stored yet, a fresh array is used. Otherwise the stored text is
            // parsed, and if parsing fails the catch below skips the save, leaving the stored
            // value unchanged.
            val tImeID = SharedPreferencesUtil(context).getString("shuttle_bus_alarm", null)
            if (tImeID != null) {
                jArr = JSONArray(tImeID)
            }
            val jObj = JSONObject()
            jObj.put("id", id_int)
            jArr.put(jObj)
            SharedPreferencesUtil(context).saveValue("shuttle_bus_alarm", jArr.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true when the stored list holds an id equal to this time's alarmId. It returns false
     * when nothing is stored, or when the stored JSON cannot be parsed.
     */
    fun checkAlarm(time: ADABusTimeTable): Boolean {
        var checkAlarm = false
        try {
            val id_int = NotificationScheduleHelper.alarmId(time.timeAlarm)
            val tImeID = SharedPreferencesUtil(context).getString("shuttle_bus_alarm", null)
                ?: return false
            val jArr = JSONArray(tImeID)
            // The loop does not stop at the first match, so duplicate entries from repeated
            // keepAlarmManager calls still give true.
            for (i in 0 until jArr.length()) {
                val jObj = jArr.getJSONObject(i)
                // getInt throws for an entry without an integer id; the catch then returns
                // whatever was found before that entry.
                if (jObj.getInt("id") == id_int) {
                    checkAlarm = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return checkAlarm
    }


    /**
     * Callbacks for dialogAlarmBusTime: click runs after a reminder is scheduled, and cancel runs
     * after a recorded reminder is cancelled.
     */
    interface AlarmClick {
        fun click()
        fun cancel()
    }

    /**
     * Offers chat-creation choices tinted with the theme colour; the tv5 choice opens the user
     * picker and tvCancel closes the menu.
     */
    fun dialogCreateChatRoom() {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.custom_dialog_create_chat, null, false)

        val dialog = Dialog(context, R.style.ContactDialogTheme)
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val param = dialog.window?.attributes
        param?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        dialog.window?.attributes = param

        val tvLabel = view.findViewById<TextView>(R.id.tvLabel)
        val tvLabel1 = view.findViewById<TextView>(R.id.tvLabel1)
        val tv15 = view.findViewById<TextView>(R.id.tv15)
        val tv10 = view.findViewById<TextView>(R.id.tv10)
        val tv5 = view.findViewById<TextView>(R.id.tv5)
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)
        FontHelper.setFontBold(context, tvLabel, tvCancel)
        FontHelper.setFontRegular(context, tv15, tv10, tv5, tvLabel1)

        // The three option texts get the theme's bgColor once the background read finishes, which
        // may be after the dialog is visible.
        AsyncTask.execute {
            val theme = ada.theme
            (context as Activity).runOnUiThread {
                tv15.setTextColor(Color.parseColor(theme.bgColor))
                tv10.setTextColor(Color.parseColor(theme.bgColor))
                tv5.setTextColor(Color.parseColor(theme.bgColor))
            }
        }

        tv15.setOnClickListener {
        }
        tv10.setOnClickListener {
        }
        // Opens SelectUserActivity for a single user with request code 550. The chosen user comes
        // back through the host Activity's onActivityResult, not through this class.
        tv5.setOnClickListener {
            val intent = Intent(context, SelectUserActivity::class.java)
            intent.putExtra("multiple", false)
            (context as Activity).startActivityForResult(intent, 550)
            dialog.dismiss()
        }
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Invites the user into an event's chat bot in a window aligned to the bottom of the screen.
     */
    fun dialogEnterChatBot(event: ADAChatGroupEvent) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.custom_enter_chat_bot, null, false)

        val dialog = Dialog(context, R.style.ContactDialogTheme)
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val param = dialog.window?.attributes
        param?.gravity = Gravity.BOTTOM
        param?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        dialog.window?.attributes = param

        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = view.findViewById<TextView>(R.id.tvDesc)
        val imgEvent = view.findViewById<ImageView>(R.id.imgEvent)
        val btnChatNow = view.findViewById<Button>(R.id.btnChatNow)
        val btnNoThank = view.findViewById<Button>(R.id.btnNoThank)

        AsyncTask.execute {
            val theme = ada.theme
            (context as Activity).runOnUiThread {
                btnChatNow.setTextColor(Color.parseColor(theme.bgColor))
            }
        }

        tvTitle.text = event.eventName
        tvDesc.text = event.eventDetail

        FontHelper.setFontBold(context, tvTitle)
        FontHelper.setFontRegular(context, tvDesc, btnChatNow, btnNoThank)

        // The image loads only for a non-blank profile image; otherwise imgEvent keeps what the
        // layout gives it.
        if (event.profileImage != null) {
            if (!event.profileImage.isNullOrBlank()) {
                Glide.with(context).load(ada.getGlideUrl(event.profileImage))
                    .apply(RequestOptions.circleCropTransform())
                    .into(imgEvent)
            }
        }

        // Chat now runs two service calls in sequence: joinEventRoom, then, on its success,
        // findChatBotRoom. The group it returns and the event are passed to WebChatActivity as the
        // serializable extras "chatgroup" and "chatEvent". A loading dialog covers the wait and is
        // dismissed on success or on either failure.
        btnChatNow.setOnClickListener {
            val dialogHelper = DialogHelper(context)
            dialogHelper.loadingDialog()

            ada.service?.joinEventRoom(event, object : ADAFindChatGroupListener {
                override fun onSuccess(chatGroup: ADAChatGroup?) {
                    ada.service?.findChatBotRoom(event, object : ADAFindChatGroupListener {
                        override fun onSuccess(chatGroup: ADAChatGroup?) {
                            dialogHelper.dismissDialog()
                            val intent = Intent(context, WebChatActivity::class.java)
                            val bundle = Bundle()
                            bundle.putSerializable("chatgroup", chatGroup)
                            bundle.putSerializable("chatEvent", event)
                            intent.putExtras(bundle)
                            context.startActivity(intent)
                        }

                        override fun onException(ex: Exception?) {
                            dialogHelper.dismissDialog()
                        }

                    })
                }

                override fun onException(ex: Exception?) {
                    ex?.printStackTrace()
                    dialogHelper.dismissDialog()
                }
            })
            // The invitation closes as soon as the requests start, without waiting; the loading
            // dialog stays up on its own until a callback arrives.
            dialog.dismiss()
        }

        btnNoThank.setOnClickListener {
            dialog.dismiss()
        }

        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Shows the routes in a bottom sheet. Null map values are dropped, and the remaining routes
     * keep the map's iteration order.
     */
    fun dialogShuttleBusDriver(routes: Map<Int, ADABusRoute?>, listener: OnClickPinBus) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.custom_dialog_driver, null, false)

        val dialog = Dialog(context, R.style.DriverDialogTheme)
        dialog.window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val param = dialog.window?.attributes
        param?.gravity = Gravity.BOTTOM
        param?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        dialog.window?.attributes = param

        val routeDriver = ArrayList<ADABusRoute>()
        routes.forEach {
            val route: ADABusRoute? = it.value
            if (route != null) routeDriver.add(route)
        }


        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val cardView: CardView = view.findViewById(R.id.cardView)
        val p = cardView.layoutParams
        // The card height is half the screen height, for example 960 on a 1920-pixel-tall screen,
        // while the window itself wraps its content.
        p.height = (DimensionHelper.getHeightOfScreen(context as Activity) * 0.5).toInt()
        cardView.requestLayout()

        // The list is built only after the theme is read off the main thread, so it can appear
        // after the dialog does. A new ADA instance is passed to DriverAdapter together with the
        // theme and the listener.
        AsyncTask.execute {
            val ada = ADA(context)
            val theme = ada.theme

            (context as Activity).runOnUiThread {
                // This local context shadows the class's context for the list setup.
                val context = recyclerView.context
                recyclerView.layoutManager = LinearLayoutManager(context)
                recyclerView.addItemDecoration(
                    DividerItemDecoration(
                        recyclerView.context,
                        DividerItemDecoration.VERTICAL
                    )
                )
                recyclerView.adapter = DriverAdapter(recyclerView.context, routeDriver, ada, theme, listener)
            }
        }

        val labelDriver = view.findViewById<TextView>(R.id.labelDriver)
        val iconClose = view.findViewById<TextView>(R.id.iconClose)
        iconClose.text = "\uf00d"

        FontHelper.setFontBold(context, labelDriver)
        FontHelper.setFontAwesome(context, iconClose)

        iconClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * A single-field editor. The field starts with text, and confirm passes the current text as it
     * is, even when empty or unchanged, to the listener and then closes. Cancel closes without
     * calling anything.
     */
    fun dialogInputEdit(title: String, text: String, listener: EditTextListener) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.custom_input_edittext_dialog, null, false)
        val dialog = Dialog(context, R.style.ContactDialogTheme)
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val param = dialog.window?.attributes
        param?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        dialog.window?.attributes = param

        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = title
        val et = view.findViewById<EditText>(R.id.et)
        et.setText(text)
        val btnConfirm = view.findViewById<TextView>(R.id.btnConfirm)
        val btnCancel = view.findViewById<TextView>(R.id.btnCancel)
        btnConfirm.setOnClickListener {
            listener.confirm(et.text.toString())
            dialog.dismiss()
        }
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        FontHelper.setFontRegular(context, tvTitle, et, btnConfirm, btnCancel)

        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Receives the edited text from dialogInputEdit when confirm is tapped.
     */
    interface EditTextListener {
        fun confirm(text: String)
    }

    /**
     * A menu for editing a chat group: tv15 renames it and tv10 changes its description, each
     * through dialogInputEdit.
     */
    fun dialogEditGroupChat(group: ADAChatGroup, listener: SuccessListener) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.custom_dialog_edit_chat_group, null, false)
        val dialog = Dialog(context, R.style.ContactDialogTheme)
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val param = dialog.window?.attributes
        param?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        dialog.window?.attributes = param

        val tvLabel = view.findViewById<TextView>(R.id.tvLabel)
        val tv15 = view.findViewById<TextView>(R.id.tv15)
        val tv10 = view.findViewById<TextView>(R.id.tv10)
        val tv5 = view.findViewById<TextView>(R.id.tv5)
        FontHelper.setFontRegular(context, tvLabel, tv15, tv10, tv5)

        // The menu closes before the editor opens, so only one of the two is on screen.
        tv15.setOnClickListener {
            dialog.dismiss()
            dialogInputEdit(
                context.getString(R.string.label_modify_group_name),
                group.groupName,
                object : EditTextListener {
                    override fun confirm(text: String) {
                        // Nothing happens when the text is unchanged. Otherwise a new ADAChatGroup
                        // holding only the id and the new name is sent, and the group passed in is
                        // changed in place so the caller sees the new name. listener.onSuccess
                        // then fires at once, since updateChatGroup is called without a callback.
                        if (group.groupName != text) {
                            val subject = ADAChatGroup().apply {
                                id = group.id
                                groupName = text
                            }
                            group.groupName = text
                            ada.service?.updateChatGroup(subject)
                            listener.onSuccess()
                        }
                    }
                })
        }
        tv10.setOnClickListener {
            dialog.dismiss()
            dialogInputEdit(
                context.getString(R.string.label_modify_group_desc),
                group.groupDesc,
                object : EditTextListener {
                    override fun confirm(text: String) {
                        // Same flow as the rename, applied to groupDesc.
                        if (group.groupDesc != text) {
                            val subject = ADAChatGroup().apply {
                                id = group.id
                                groupDesc = text
                            }
                            group.groupDesc = text
                            ada.service?.updateChatGroup(subject)
                            listener.onSuccess()
                        }
                    }
                })
        }
        tv5.setOnClickListener {

        }
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Passed through to DriverAdapter in dialogShuttleBusDriver; the vehicle argument may be null.
     */
    interface OnClickPinBus{
        fun onClick(bus:ADABusVehicle?)
    }

}

/**
 * Hides the view and takes it out of the layout.
 */
private fun View.gone() {
    visibility = View.GONE
}
