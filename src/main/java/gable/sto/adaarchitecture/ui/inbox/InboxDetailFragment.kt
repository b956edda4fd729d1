/*
 * Shows one inbox message and reports reads and deletions back to the fragment that opened it.
 * onCreateView inflates the layout, builds an ADA client and reads the ADAInbox from the "inbox"
 * argument. It then fills the title, date, author, message, image and PDF views from that message,
 * while a background task fetches the user theme and posts a tint to the action bar. The back icon
 * and the confirmed delete dialog each send the message id in a one-element list to
 * targetFragment.onActivityResult, then pop the screen. updateNotification lowers the shared
 * unread counter for an unread message, and handleUrlClicks sends link taps in the message to a
 * callback.
 */
package gable.sto.adaarchitecture.ui.inbox

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.services.qrcode.QRCodeActivity
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.DateTimeUtil
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.DimensionHelper
import gable.sto.adaarchitecture.utils.DownloadFileHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.FullImageActivity
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adaarchitecture.utils.PermissionHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADATranslateListener
import gable.sto.adacore.db.ADAInbox
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The back and delete icons dereference targetFragment with !!, so a target fragment must be set
 * before either is tapped; updateNotification uses a safe call and tolerates a missing target.
 */
class InboxDetailFragment : Fragment() {
    var mTitleDetail: TextView? = null
    private var mDateTime: TextView? = null
    private var mTextCreate: TextView? = null
    var mMessage: TextView? = null
    /**
     * Set from the "inbox" argument in onCreateView and read by every view that is filled
     * afterwards; without that argument it stays null and the text views receive null.
     */
    var inbox: ADAInbox? = null

    private var mIconDateTime: TextView? = null
    private var mTextIconCreate: TextView? = null
    private var mImage: ImageView? = null
    private var mIconPDF: TextView? = null
    private var mPDF: TextView? = null
    private var mLayoutDateTime: LinearLayout? = null
    private var mLayoutCreate: LinearLayout? = null
    private var mLayoutPdf: LinearLayout? = null
    private var mLayoutIconPDF: RelativeLayout? = null
    private var layoutTranslateInboxDetail: LinearLayout? = null
    private var labelTranslateInboxDetail: TextView? = null

    private var theme: ADAUserTheme? = null
    private var mLayoutImageInboxDetail: LinearLayout? = null
    /**
     * Created in onCreateView with the app language; it supplies the theme, the Glide image URLs
     * and the translation service.
     */
    private var ada: ADA? = null
    private var translateLanguage: ADALanguage? = null
    private var dialog: DialogHelper? = null
    /**
     * Starts as false, so the first tap on the translate row translates and flips to true. Every
     * later tap alternates between showing the original and translating.
     */
    private var translated: Boolean? = false

    /**
     * Returns a fragment with no arguments, so the caller must put the "inbox" argument into it
     * before the view is created.
     */
    companion object {
        fun newInstance() = InboxDetailFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_inbox_detail, container, false).also { root ->

        ada = ADA(context!!, LanguageHelper.getApplicationLanguage(context!!))
        // Translation targets the opposite of the app language: Thai becomes English, and
        // anything else becomes Thai.
        translateLanguage =
            if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI) ADALanguage.ENGLISH else ADALanguage.THAI
        dialog = DialogHelper(context!!)

        // Without an "inbox" key the field keeps its previous value, which is null on a new
        // instance.
        arguments?.run {
            if (containsKey("inbox")) {
                inbox = getSerializable("inbox") as ADAInbox
            }
        }

        // Theme Task
        AsyncTask.execute {
            // Returns early only when the fragment has no context and no theme is cached yet.
            if (context == null && theme == null) {
                return@execute
            } else {
                // Tint the action bar icons and title with the theme colour
                theme = ada?.theme
                // If theme or bgColor is null, the tint is skipped. The views are updated on the
                // main thread.
                val bgColor = theme?.bgColor ?: return@execute
                // The theme is read on a background thread, but views may only be changed on the
                // main thread, so the tint is posted to the root view.
                root.post {
                    // bgColor must be a colour string that Color.parseColor accepts, such as
                    // "#RRGGBB"; any other value throws inside the posted runnable.
                    root.findViewById<ImageView>(R.id.abIconLeft).setColorFilter(Color.parseColor(bgColor))
                    root.findViewById<ImageView>(R.id.abIconRight).setColorFilter(Color.parseColor(bgColor))
                    root.findViewById<TextView>(R.id.abTitle).setTextColor(Color.parseColor(bgColor))
                }
            }
        }

        root.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            val ids: MutableList<Int> = mutableListOf()
            ids.add(inbox?.id!!)

            // Request code 801 with the "readDetail" key is the same result that
            // updateNotification sends, so the back icon reports the id even when the message was
            // already read.
            targetFragment!!.onActivityResult(
                801, Activity.RESULT_OK, Intent().putExtra(
                    "readDetail",
                    ids as Serializable
                )
            )
            // Runs after the result has been delivered, so the caller has already handled the id
            // when this screen is popped.
            activity?.onBackPressed()
        }

        root.findViewById<TextView>(R.id.abTitle).visibility = View.INVISIBLE

        root.findViewById<ImageView>(R.id.abIconRight).run {
            setImageDrawable(this@InboxDetailFragment.context!!.getDrawable(R.drawable.ic_delete_black_24dp))
        }

        root.findViewById<ImageView>(R.id.abIconRight).setOnClickListener {
            // The arguments are the prompt, the listener, the positive button label and the
            // negative button label, in that order.
            dialog?.confirmDialog(
                context!!.getString(R.string.inbox_label_delete_messages),
                /* onPositive */
                object : DialogHelper.ConfirmListener {
                    override fun onPositive() {
                        val ids: MutableList<Int> = mutableListOf()
                        ids.add(inbox?.id!!)

                        // Request code 802 with the "deleteDetail" key tells the caller to delete
                        // this one id.
                        targetFragment!!.onActivityResult(
                            802, Activity.RESULT_OK, Intent().putExtra(
                                "deleteDetail",
                                ids as Serializable
                            )
                        )
                        activity?.onBackPressed()
                    }
                    // Cancelling only closes the dialog; nothing is reported and the screen stays
                    // open.
                    override fun onNegative() {
                    }
                },
                /* text:positive */
                context!!.getString(R.string.inbox_label_delete),
                /* text:negative */
                context!!.getString(R.string.dialog_default_negative)
            )
        }



        mTitleDetail = root.findViewById(R.id.textTitleInboxDetail)

        mLayoutDateTime = root.findViewById(R.id.layoutDateTimeInboxDetail)
        mIconDateTime = root.findViewById(R.id.textIconDateTimeInboxDetail)
        mDateTime = root.findViewById(R.id.textDateTimeInboxDetail)

        mLayoutCreate = root.findViewById(R.id.layoutCreateInboxDetail)
        mTextIconCreate = root.findViewById(R.id.textIconCreateInboxDetail)
        mTextCreate = root.findViewById(R.id.textCreateInboxDetail)

        mMessage = root.findViewById(R.id.textMessageInboxDetail)

        mLayoutPdf = root.findViewById(R.id.layoutPDFInboxDetail)
        mLayoutIconPDF = root.findViewById(R.id.layoutIconPDFInboxDetail)
        mIconPDF = root.findViewById(R.id.textIconPDFInboxDetail)
        mPDF = root.findViewById(R.id.textPDFInboxDetail)

        mImage = root.findViewById(R.id.imageInboxDetail)
        mLayoutImageInboxDetail = root.findViewById(R.id.layoutImageInboxDetail)

        layoutTranslateInboxDetail = root.findViewById(R.id.layoutTranslateInboxDetail)
        labelTranslateInboxDetail = root.findViewById(R.id.labelTranslateInboxDetail)

        mTitleDetail?.text = inbox?.title
        mIconDateTime?.text = "\uf017"

        // Set date, time
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // The stored date is parsed in the device's default time zone but printed in fixed
        // GMT+07:00, so on a device set to UTC a stored 10:30:00 is shown as 17:30.
        val dateStr =
            SimpleDateFormat(
                "d MMMM",
                /* set Locale */
                if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI)
                    Locale("th") else Locale("en")
            ).apply {
                // The month name is written in Thai or English to match the app language.
                timeZone = TimeZone.getTimeZone("GMT+07:00")
            }
        val timeStr =
            SimpleDateFormat(
                "HH:mm",
                /* set Locale */
                if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI)
                    Locale("th") else Locale("en")
            ).apply {
                timeZone = TimeZone.getTimeZone("GMT+07:00")
            }
        // inbox.date must match "yyyy-MM-dd HH:mm:ss"; otherwise DateFormat.parse throws
        // ParseException and the view is not created.
        date.parse(inbox?.date).run {
            val time = timeStr.format(this)
            val day = dateStr.format(this)
            // The shown text is the day and month, then the year returned by
            // DateTimeUtil.dateToRealYear, then the time.
            mDateTime?.text = "$day ${DateTimeUtil.dateToRealYear(context!!, this)} $time"
        }

        mTextIconCreate?.text = "\uf2be"
        mTextCreate?.text = inbox?.author
        mMessage?.text = inbox?.message
        // This must run after the message text is set, because it rewrites the link spans of the
        // text the view holds at that moment.
        mMessage?.handleUrlClicks { url ->
            Log.i("click on found span: ", url)
            (context as AppCompatActivity).runOnUiThread { QRCodeActivity.doProcessQRCodeResult(context as AppCompatActivity, url, true) }
        }

        /**
         * Toggles between the original and the translated title and message
         */
        layoutTranslateInboxDetail?.setOnClickListener {
            // The !! holds because the flag starts as false and is only ever set to true or false.
            if (translated!!) {
                translated = false
                mTitleDetail?.text = inbox?.title
                mMessage?.text = inbox?.message
                labelTranslateInboxDetail?.text =
                    context!!.resources.getString(R.string.label_change_language)
            } else {
                // Title and message are translated by two separate requests, so their results can
                // arrive in either order; each result is applied only while the context is a
                // MainActivity.
                ada?.service?.translate(
                    "inbox-title-detail",
                    inbox?.title,
                    object : ADATranslateListener {
                        override fun onSuccess(content: String) {
                            (context as? MainActivity)?.runOnUiThread { mTitleDetail?.text = content }
                        }

                        override fun onException(ex: Exception?) {
                            ex?.printStackTrace()
                        }
                    },
                    translateLanguage
                )
                ada?.service?.translate(
                    "inbox-message-detail",
                    inbox?.message,
                    object : ADATranslateListener {
                        override fun onSuccess(content: String) {
                            (context as? MainActivity)?.runOnUiThread {
                                mMessage?.text =
                                    content
                            }
                        }

                        override fun onException(ex: Exception?) {
                            ex?.printStackTrace()
                        }
                    },
                    translateLanguage
                )
                // The flag and the label switch as soon as the requests are sent, not when they
                // complete.
                translated = true
                labelTranslateInboxDetail?.text =
                    context!!.resources.getString(R.string.label_original_language)
            }

        }

        // Attachment icon
        if (inbox?.fileID != null && inbox?.fileID != "" || inbox?.imageID != null && inbox?.imageID != "") {
            // && binds tighter than ||, so the icon shows when either the file id or the image id
            // is non-null and non-empty.
            mIconPDF?.text = "\uf0c6"
        } else {
            mIconPDF?.visibility = View.GONE
        }

        // Image File
        if (inbox?.imageID != null && inbox?.imageID != "") {
            // The image is loaded from the URL that ADA builds from imageID, and the placeholder
            // is shown until the load finishes.
            GlideApp.with(context!!).load(this.ada?.getGlideUrl(inbox?.imageID))
                .placeholder(R.drawable.im_placeholder).into(mImage!!)
            // The box is 35% of the screen width and 25% of the screen height, rounded down by
            // integer division; on a 1080 by 1920 screen this gives 378 by 480.
            mLayoutImageInboxDetail?.layoutParams?.also {
                it.width =
                    (DimensionHelper.getWidthOfScreen(context as MainActivity).toInt() * 35 / 100)
            }
            mLayoutImageInboxDetail?.layoutParams?.also {
                it.height =
                    (DimensionHelper.getHeightOfScreen(context as MainActivity).toInt() * 25 / 100)
            }
            // The full-screen activity receives the raw imageID under "path", not the URL built
            // for Glide.
            mLayoutImageInboxDetail?.setOnClickListener {
                val intent = Intent(this.context, FullImageActivity::class.java)
                intent.putExtra("path", inbox?.imageID)
                context!!.startActivity(intent)
            }
        } else {
            mLayoutImageInboxDetail?.visibility = View.GONE
        }

        // PDF File
        if (inbox?.fileName == null || inbox?.fileName == "" || inbox?.fileID == null || inbox?.fileID == "") {
            // The PDF box needs both a file name and a file id; if either is missing, only the
            // icon box is hidden and mLayoutPdf is left as it is.
            mLayoutIconPDF?.visibility = View.GONE
        } else {
            mPDF?.text = inbox?.fileName
            mLayoutIconPDF?.layoutParams?.also {
                it.width =
                    (DimensionHelper.getWidthOfScreen(context as MainActivity).toInt() * 35 / 100)
            }
            mLayoutIconPDF?.layoutParams?.also {
                it.height =
                    (DimensionHelper.getHeightOfScreen(context as MainActivity).toInt() * 25 / 100)
            }
            mLayoutIconPDF?.setOnClickListener {
                (context as Activity).runOnUiThread {

                    // The permission request is issued and the download starts right after it in
                    // the same runnable, without waiting for the user's answer.
                    PermissionHelper().requestWriteExternalStorage(context!!)

                    // The saved name is the title and the file type joined by a hyphen, for
                    // example title "Notice" with type "pdf" gives "Notice-pdf", always with a PDF
                    // MIME type.
                    DownloadFileHelper(
                        context!!,
                        inbox?.fileID,
                        "${inbox?.title}-${inbox?.fileType}",
                        "application/pdf"
                    ).start()
                }
            }
        }

        // Fonts are set last, after all texts have been filled in.
        FontHelper.setFontAwesome(context, mIconDateTime, mTextIconCreate, mIconPDF)
        FontHelper.setFontRegular(
            context,
            mDateTime,
            mPDF,
            mMessage,
            labelTranslateInboxDetail
        )
        FontHelper.setFontBold(
            context,
            mTitleDetail
        )
    }

    /**
     * Only an unread message changes the counter, and the check depends on inbox.read, which this
     * method leaves unchanged.
     */
    fun updateNotification() {
        if (inbox != null) {
            /* Update notification */
            if (!inbox!!.read) {
                // countInboxNotify is shared through ADAApplication, so the change is visible
                // everywhere the unread count is read.
                ADAApplication.countInboxNotify = ADAApplication.countInboxNotify - 1
                val ids: MutableList<Int> = mutableListOf()
                ids.add(inbox?.id!!)

                // Sends the same 801 "readDetail" result as the back icon, but does nothing if no
                // target fragment is set.
                targetFragment?.onActivityResult(
                    801,
                    Activity.RESULT_OK,
                    Intent().putExtra("readDetail", ids as Serializable)
                )
            }
        }
    }
}

// Replaces every URL span with a clickable span that hands the URL to onClicked instead of opening it.
fun TextView.handleUrlClicks(onClicked: ((String) -> Unit)? = null) {
    // Works on a Spannable copy of the current text, so plain text without spans simply yields no
    // URL spans.
    val spannableString: Spannable = SpannableStringBuilder.valueOf(this.text)
    // Collects every URLSpan across the whole text, from 0 to its length.
    val urlSpans = spannableString.getSpans(0, spannableString.length, URLSpan::class.java)
    for (span: URLSpan in urlSpans) {
        val spanStart = spannableString.getSpanStart(span)
        val spanEnd = spannableString.getSpanEnd(span)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                Log.d("INBOX", span.url)
                onClicked?.invoke(span.url)
            }
        }
        // The clickable span covers exactly the range of the URL span it replaces.
        spannableString.setSpan(clickableSpan, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Removing the URLSpan stops a tap from opening the link by default, so the callback is
        // the only thing that handles it.
        spannableString.removeSpan(span)
    }
    this.text = spannableString
    // ClickableSpan.onClick fires only when the TextView uses LinkMovementMethod; without it, taps
    // on the links do nothing.
    this.movementMethod = LinkMovementMethod.getInstance()
}
