/*
 * Builds and shows the app's dialogs: a shared progress spinner, confirm and warning alerts, an
 * image preview with send and cancel, a quarter-hour time picker and a single-line text prompt.
 * Each dialog except the spinner reports the user's choice through one of the nested listener
 * interfaces, and every button handler dismisses its dialog before calling the listener. The four
 * alert variants call show() first and only then look up their title, message and button views, so
 * FontHelper fonts and mixed-case button text land on views that exist. The time picker rounds the
 * current time up with compareMinute and then selects matching entries in caller-supplied hour and
 * minute arrays.
 */
package gable.sto.adaarchitecture.utils

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adacore.ADA

import java.util.Calendar

/**
 * Every method shows a window on this context, so it needs a context that can host dialogs, such
 * as an Activity.
 */
class DialogHelper(context: Context){

    var context: Context = context
    var ada: ADA = ADA(context)
    /**
     * One spinner per helper, shared by loadingDialog and dismissDialog, so dismissDialog closes
     * it whichever call showed it.
     */
    var dialog: ProgressDialog = ProgressDialog(context)

    init {
        AsyncTask.execute {
        }
    }

    /**
     * Used by both confirmDialog overloads and by dialogShowImage, where Send maps to onPositive
     * and Cancel to onNegative.
     */
    interface ConfirmListener {
        fun onPositive()
        fun onNegative()
    }

    interface WarningListener {
        fun onPositive()
    }

    /**
     * Receives the values parsed from the chosen hour and minute strings, not picker positions.
     */
    interface DialogTimePickerListener {
        fun onOKTimePicker(hour:Int,minute:Int)
    }

    /**
     * Only the dialog's own buttons trigger these; a back-press dismissal calls neither.
     */
    interface DialogEditTextListener {
        fun onOK(text:String)
        fun onCancel()
    }

    /**
     * setCancelable(true) lets the user close the spinner with back, so callers cannot rely on it
     * staying up until dismissDialog.
     */
    fun loadingDialog(title:String = context.getString(R.string.label_message_loading)){
        dialog.setMessage(title)
        dialog.setCancelable(true)
        dialog.show()
    }

    fun dismissDialog(){
        dialog.dismiss()
    }

    /**
     * Without a title the message takes the bold font; button1 and button2 are the platform IDs of
     * the positive and negative buttons. Dismissing by back or outside touch calls neither
     * listener method.
     */
    fun confirmDialog(message:String, listener: ConfirmListener, positive:String = context.getString(R.string.dialog_default_positive), negative:String = context.getString(R.string.dialog_default_negative)){
        //Initialize Dialog
        val i = AlertDialog.Builder(context).setMessage(message)
            .setPositiveButton(positive) { dialog, _ ->
            dialog.dismiss()
                listener.onPositive()
        }
            .setNegativeButton(negative) { dialog, _ ->
            dialog.dismiss()
                listener.onNegative()
        }.show()

        // Looked up after show(), because the alert builds its views when first shown; before that
        // these lookups and getButton return null.
        val messageText = i.window?.findViewById<TextView>(android.R.id.message)
        val positiveText = i.window?.findViewById<TextView>(android.R.id.button1)
        val negativeText = i.window?.findViewById<TextView>(android.R.id.button2)

        FontHelper.setFontBold(context,messageText)
        FontHelper.setFontRegular(context,positiveText,negativeText)

        // Keeps the labels in the case the caller passed instead of the theme's upper case.
        i.getButton(DialogInterface.BUTTON_NEGATIVE).isAllCaps = false
        i.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false

    }

    /**
     * Same flow as the message-only overload, but the title is bold and the message regular.
     */
    fun confirmDialog(title:String,message:String, listener: ConfirmListener, positive:String = context.getString(R.string.dialog_default_positive), negative:String = context.getString(R.string.dialog_default_negative)){
        //Initialize Dialog
        val i = AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(positive) { dialog, _ ->
                dialog.dismiss()
                listener.onPositive()
            }
            .setNegativeButton(negative) { dialog, _ ->
                dialog.dismiss()
                listener.onNegative()
            }.show()

        val titleText = i.window?.findViewById<TextView>(android.R.id.title)
        val messageText = i.window?.findViewById<TextView>(android.R.id.message)
        val positiveText = i.window?.findViewById<TextView>(android.R.id.button1)
        val negativeText = i.window?.findViewById<TextView>(android.R.id.button2)



        FontHelper.setFontBold(context,titleText)
        FontHelper.setFontRegular(context,messageText,positiveText,negativeText)

        i.getButton(DialogInterface.BUTTON_NEGATIVE).isAllCaps = false
        i.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false

    }

    /**
     * Single-button alert: only onPositive can fire, and a back-press dismissal reports nothing.
     */
    fun warningDialog(message:String,listener: WarningListener,positive:String = context.getString(R.string.dialog_default_positive)){
        //Initialize Dialog
        val i = AlertDialog.Builder(context).setMessage(message)
            .setPositiveButton(positive) { dialog, _ ->
                dialog.dismiss()
                listener.onPositive()
            }.show()


        val messageText = i.window?.findViewById<TextView>(android.R.id.message)
        val positiveText = i.window?.findViewById<TextView>(android.R.id.button1)



        FontHelper.setFontBold(context,messageText)
        FontHelper.setFontRegular(context,positiveText)

        i.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false

    }
    fun warningDialog(title:String,message:String,listener: WarningListener,positive:String = context.getString(R.string.dialog_default_positive)){
        //Initialize Dialog
        val i = AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(positive) { dialog, _ ->
                dialog.dismiss()
                listener.onPositive()
            }.show()

        val titleText = i.window?.findViewById<TextView>(android.R.id.title)
        val messageText = i.window?.findViewById<TextView>(android.R.id.message)
        val positiveText = i.window?.findViewById<TextView>(android.R.id.button1)


        FontHelper.setFontBold(context,titleText)
        FontHelper.setFontRegular(context,messageText,positiveText)

        i.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false

    }

    /**
     * Send maps to onPositive and Cancel to onNegative; both close the dialog first.
     */
    fun dialogShowImage(imagePath:String,listener: ConfirmListener){
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.custom_dialog_confirm_photo)
        // Stretches the dialog to the full screen width, with height following the content.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)




        val imageView = dialog.findViewById<ImageView>(R.id.imageView)
        // Glide loads asynchronously, so the dialog can appear before the image does.
        GlideApp.with(context).load(imagePath).into(imageView)

        val label = dialog.findViewById<TextView>(R.id.textLabel)
        val btnCancel: Button = dialog.findViewById(R.id.btnCancel)
        val btnSend: Button = dialog.findViewById(R.id.btnSend)


        btnCancel.setOnClickListener {
            dialog.dismiss()
            listener.onNegative()
        }
        btnSend.setOnClickListener {
            dialog.dismiss()
            listener.onPositive()
        }

        dialog.show()


        FontHelper.setFontRegular(context,label,btnCancel,btnSend)
    }

    /**
     * Picker position v shows entry v-1 of each array; with a null listener the choice is dropped
     * after the dialog closes.
     */
    fun showPopUpDialogTimePicker(hour:Array<String>,minute:Array<String>,listener: DialogTimePickerListener?){
        var selectedTimeHour = 0
        var selectedTimeMinute = 0

        var defaultCal = Calendar.getInstance()
        // Rounds now up to the next quarter hour, e.g. 10:07 becomes 10:15 and 10:50 becomes
        // 11:00.
        defaultCal = compareMinute(defaultCal)

        val dialog = Dialog(context)
        dialog.setContentView(R.layout.custom_dialog_time_picker)

        val numberPickerHour = dialog.findViewById<NumberPicker>(R.id.numberPickerHour)
        val hourCount = hour.count()
        numberPickerHour.minValue = 1
        numberPickerHour.maxValue = hourCount
        numberPickerHour.displayedValues = hour
        // For 14:20, rounded to 14:30, the value is 15, which shows hour[14]; at hour 0 the
        // expression gives 0, below minValue 1.
        numberPickerHour.value = if(defaultCal.get(Calendar.HOUR_OF_DAY) > 0) defaultCal.get(Calendar.HOUR_OF_DAY) + 1 else 0
        // Tints the selection lines in the app's active tab color through reflection.
        changeDividerPickerColor(numberPickerHour, context.getColor(R.color.tab_active_g_able))

        val numberPickerMinute = dialog.findViewById<NumberPicker>(R.id.numberPickerMinute)
        val minuteCount = minute.count()
        numberPickerMinute.minValue = 1
        numberPickerMinute.maxValue = minuteCount
        numberPickerMinute.displayedValues = minute
        // Rounded minute 30 selects the position of the entry "30"; with no match this is 0, below
        // minValue.
        numberPickerMinute.value = findNextMinuteArray(defaultCal,minute)
        changeDividerPickerColor(numberPickerMinute,context.getColor(R.color.tab_active_g_able))

        val btOKTime = dialog.findViewById<Button>(R.id.btOKTimePicker)
        btOKTime.setTextColor(context.getColor(R.color.tab_active_g_able))

        FontHelper.setFontRegular(context,btOKTime)

        btOKTime.setOnClickListener {

            dialog.dismiss()

            // Picker values start at 1, so subtract one to index the arrays. toInt needs each
            // entry to be a plain decimal number, otherwise NumberFormatException is thrown after
            // the dialog has closed.
            val hourX = hour[numberPickerHour.value - 1]
            val minuteX = minute[numberPickerMinute.value - 1]

            selectedTimeHour = hourX.toInt()
            selectedTimeMinute = minuteX.toInt()

            listener?.onOKTimePicker(selectedTimeHour, selectedTimeMinute)
        }
        dialog.show()
    }

    /**
     * Replaces NumberPicker's private mSelectionDivider drawable with a solid color; if no
     * declared field has that name the loop ends and the picker keeps its divider.
     */
    private fun changeDividerPickerColor(picker: NumberPicker, color: Int) {
        val pickerFields = NumberPicker::class.java.declaredFields
        for (pf in pickerFields) {
            if (pf.getName() == "mSelectionDivider") {
                // The field is private, so access must be opened before set.
                pf.setAccessible(true)
                try {
                    val colorDrawable = ColorDrawable(color)
                    pf.set(picker, colorDrawable)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: Resources.NotFoundException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }

                // Field names are unique within a class, so stop after the match.
                break
            }
        }
    }


    /**
     * An empty title hides the title view and an empty hint hides the edit field, so onOK then
     * gets whatever text it holds, normally empty. Any exception while building the dialog is
     * printed and neither callback fires.
     */
    fun showPopUpDialogEditText(title:String,hint:String,listener: DialogEditTextListener,positive:String,negative:String){
        try {
            val dialog = Dialog(context)
            dialog.setContentView(R.layout.custom_add_auto_text)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // Nullable casts let a missing view be skipped through the safe calls below instead of
            // throwing.
            val btCancel = dialog.findViewById(R.id.btCancel) as Button?
            val btOK = dialog.findViewById(R.id.btOK) as Button?

            btCancel?.setText(negative)
            btOK?.setText(positive)

            val textViewTitleAlert = dialog.findViewById(R.id.textViewTitleAlert) as TextView?
            val etMessage = dialog.findViewById(R.id.etMessage) as EditText?



            if (title.isNotEmpty()) {
                textViewTitleAlert?.setText(title)
            } else {
                textViewTitleAlert?.visibility = View.GONE
            }

            if (hint.isNotEmpty()) {
                etMessage?.setHint(hint)
            } else {
                etMessage?.visibility = View.GONE
            }

            btCancel?.setOnClickListener(View.OnClickListener {
                dialog.dismiss()
                listener.onCancel()

            })

            btOK?.setOnClickListener(View.OnClickListener {

                val message = etMessage?.text.toString()
                dialog.dismiss()
                listener.onOK(message)

            })
            dialog.show()

            FontHelper.setFontBold(context,textViewTitleAlert)
            FontHelper.setFontRegular(context,etMessage,btCancel,btOK)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Mutates and returns the same Calendar. Minutes 0–15 become 15, 16–30 become 30, 31–45 become
     * 45, and 46–59 move to minute 0 of the next hour; at 23:50 HOUR_OF_DAY is set to 24, which
     * the lenient Calendar rolls to 00:00 of the next day.
     */
    private fun compareMinute(cal:Calendar):Calendar{
        val currentMinute = cal.get(Calendar.MINUTE)
        when {
            currentMinute <= 15 -> cal.set(Calendar.MINUTE,15)
            currentMinute <= 30 -> cal.set(Calendar.MINUTE,30)
            currentMinute <= 45 -> cal.set(Calendar.MINUTE,45)
            else -> {
                cal.set(Calendar.HOUR_OF_DAY,cal.get(Calendar.HOUR_OF_DAY) + 1)
                cal.set(Calendar.MINUTE,0)
            }

        }
        return cal
    }

    /**
     * Compares the unpadded decimal form of the minute, so minute 0 matches "0" but not "00"; only
     * the first matching entry counts.
     */
    private fun findNextMinuteArray(cal:Calendar,minute:Array<String>):Int{
        val currentMinute = cal.get(Calendar.MINUTE)

        // 1-based picker value of the matching minute, 0 if none matches
        var count = 0

        minute.forEach {
            if(currentMinute.toString() == it){
                return count+1
            }
            count++
        }


        return 0
    }


}
