/*
 * Shows the full detail of one newsfeed event passed in the "detail" argument. On creation it asks
 * a FullDetailEventPresenter for that event's detail records, and the presenter answers through
 * the FullDetailEventListener callbacks. Those callbacks then fill the shared views in
 * setUpDetails. Theme colours are read from ADA on background threads and applied to the action
 * bar icons and the size buttons through view.post. sizeText is the shared text size: it is loaded
 * from preferences under "size_text", changed by the up/down buttons and saved back. A translate
 * toggle swaps the title and detail between the original text and translations fetched from ADA's
 * service.
 */
package gable.sto.adaarchitecture.ui.home.subevent

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.home.subevent.adapter.FullDetailEventAdapter
import gable.sto.adaarchitecture.utils.DateTimeUtil
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.FullImageActivity
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adaarchitecture.utils.SharedPreferencesUtil
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADATranslateListener
import gable.sto.adacore.db.ADANewsfeed
import gable.sto.adacore.db.ADANewsfeedDetail
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Implements FullDetailEventListener so the presenter created in onCreateView can hand results
 * back to this fragment.
 */
class FullDetailEventFragment : Fragment(), FullDetailEventListener {

    /**
     * Stays null when the arguments lack "detail"; getDetail is then called with null.
     */
    private var event: ADANewsfeed? = null
    private var detailEventPresenter: FullDetailEventPresenter? = null

    private var ada: ADA? = null
    private var theme: ADAUserTheme? = null
    private var dialog: DialogHelper? = null
    private var spf: SharedPreferencesUtil? = null
    /**
     * The 18.5f default is replaced in onCreateView by the stored value, which also falls back to
     * 18.5f when no value is stored.
     */
    private var sizeText: Float? = 18.5f

    private var image: ImageView? = null
    var title: TextView? = null
    private var by: TextView? = null
    private var date: TextView? = null
    private var ll: TextView? = null
    private var aa: TextView? = null
    private var down: TextView? = null
    private var up: TextView? = null
    var tvDetail: TextView? = null
    private var listImage: RecyclerView? = null
    private var layoutTranslateEventDetail: LinearLayout? = null
    private var labelTranslateEventDetail: TextView? = null
    private var translateLanguage: ADALanguage? = null
    /**
     * Flipped by every tap on the translate layout; it is always non-null despite its type.
     */
    private var translated: Boolean? = false

    /**
     * Replaced on each pass of the loop in setUpDetails, so the adapter of the last detail stays
     * attached.
     */
    private var mAdapter: RecyclerView.Adapter<*>? = null

    companion object {
        @JvmStatic
        fun newInstance(): FullDetailEventFragment {
            return FullDetailEventFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        val view = inflater.inflate(R.layout.fragment_full_detail_event, container, false)

        // context!! throws if the fragment is not attached when the view is created.
        ada = ADA(context, LanguageHelper.getApplicationLanguage(context!!))

        // Reads the theme off the main thread; the second task below reads ada.theme again, and
        // neither waits for the other.
        AsyncTask.execute {
            theme = ada?.theme
        }

        spf = SharedPreferencesUtil(context!!)
        dialog = DialogHelper(context!!)
        // The !! assumes spf was just built, so it is never null here.
        sizeText = spf?.getFloat("size_text", 18.5f)!!

        image = view.findViewById(R.id.image_view_full_detail_event)
        title = view.findViewById(R.id.text_title_full_detail_event)
        by = view.findViewById(R.id.text_by_full_detail_event)
        date = view.findViewById(R.id.text_date_full_detail_event)
        ll = view.findViewById(R.id.text_ll_full_detail_event)
        aa = view.findViewById(R.id.text_aa_full_detail_event)
        down = view.findViewById(R.id.text_down_full_detail_event)
        up = view.findViewById(R.id.text_up_full_detail_event)
        tvDetail = view.findViewById(R.id.text_detail_full_detail_event)
        title?.setTextSize(sizeText!!)
        by?.setTextSize(sizeText!!)
        tvDetail?.setTextSize(sizeText!!)
        listImage = view.findViewById(R.id.recycler_view_full_detail_event)
        layoutTranslateEventDetail = view.findViewById(R.id.layoutTranslateEventDetail)
        labelTranslateEventDetail = view.findViewById(R.id.labelTranslateEventDetail)

        // The loading dialog stays up until onDetailEvent or onExceptionDetailEvent dismisses it.
        dialog?.loadingDialog()

        // The event is read only when the key is present; the cast throws if the stored value is
        // null or is not an ADANewsfeed.
        if (arguments != null) {
            if (arguments?.containsKey("detail")!!)
                event = arguments?.getSerializable("detail") as ADANewsfeed
        }

        // The early return happens only when both context and theme are null; otherwise the theme
        // is read again and applied.
        AsyncTask.execute {
            if (context == null && theme == null) {
                return@execute
            }

            theme = ada?.theme

            // view.post moves the view changes onto the main thread, because this block runs on an
            // AsyncTask thread.
            view.post {
                view.findViewById<ImageView>(R.id.abIconLeft).setColorFilter(
                    Color.parseColor(theme?.bgColor)
                )
                view.findViewById<TextView>(R.id.abTitle).setTextColor(
                    Color.parseColor(
                        theme?.bgColor
                    )
                )
                view.findViewById<ImageView>(R.id.abIconRight).setColorFilter(
                    Color.parseColor(theme?.bgColor)
                )

                // down and up are nullable fields, so apply with a null check guards each tint.
                down.apply {
                    if (this != null) {
                        setTextColor(Color.parseColor(theme?.bgColor))
                    }
                }
                up.apply {
                    if (this != null) {
                        setTextColor(Color.parseColor(theme?.bgColor))
                    }
                }
            }
        }

        // The presenter is created and queried only while attached; the event is passed even when
        // it is null.
        if (context != null) {
            detailEventPresenter = FullDetailEventPresenter(context!!, this)
            detailEventPresenter!!.getDetail(event)
        }

        view.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            if (activity != null) {
                activity?.onBackPressed()
            }
        }

        // These views are hidden, but the posted theme block still tints them.
        view.findViewById<TextView>(R.id.abTitle).visibility = View.GONE
        view.findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE

        // ll, down and up use the FontAwesome font so the glyph codes set in setUpDetails render
        // as icons.
        FontHelper.setFontAwesome(context, ll, down, up)
        FontHelper.setFontRegular(context, by, date, tvDetail, labelTranslateEventDetail)
        FontHelper.setFontBold(context, view.findViewById<TextView>(R.id.abTitle), title, aa)


        return view
    }

    /**
     * The callback's thread is not assumed: the dialog is dismissed and the details are rendered
     * through runOnUiThread, and nothing happens once the fragment is detached.
     */
    override fun onDetailEvent(list: List<ADANewsfeedDetail>) {
        if (context == null) {
            return
        }

        activity?.runOnUiThread {
            dialog?.dismissDialog()
            setUpDetails(list!!)
        }
    }

    /**
     * The dialog is dismissed on the UI thread, but the toast is shown from whichever thread
     * called this.
     */
    override fun onExceptionDetailEvent(ex: Exception) {
        activity?.runOnUiThread { dialog?.dismissDialog() }
        Toast.makeText(context, "Error: ${ex?.message}", Toast.LENGTH_LONG).show()
    }

    /**
     * Every pass writes the same views and replaces the listeners, so with two details the image,
     * texts, buttons and grid end up showing the second one.
     */
    private fun setUpDetails(details: List<ADANewsfeedDetail>) {
        activity?.runOnUiThread {
            for (detail in details) {

                Log.d("POM", "itemFile ${detail.itemFile}")
                // An empty file list hides the header image; otherwise the first file is loaded
                // into it, and a tap opens FullImageActivity with that file's path.
                if (detail.itemFile.isEmpty()) {
                    image?.visibility = View.GONE
                } else {
                    image?.visibility = View.VISIBLE

                    GlideApp.with(context!!)
                        .load(ada?.getGlideUrl(detail.itemFile[0]))
                        .placeholder(R.drawable.im_placeholder)
                        .into(image!!)

                    image?.setOnClickListener {
                        val intent = Intent(context, FullImageActivity::class.java)
                        intent.putExtra("path", detail.itemFile[0])
                        context!!.startActivity(intent)
                    }
                }

                // Despite its name, titleTH holds the English title unless the app language is
                // Thai.
                val titleTH = if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI) {
                    event?.titleTH
                } else {
                    event?.titleEN
                }

                title?.text = titleTH

                by?.text = String.format(context!!.getString(R.string.text_new_feed_by), event?.company)
                // Throws if event or its dateFrom is null.
                date?.text = changeFullFormat(event?.dateFrom!!)

                ll?.text = "\uf10e"
                aa?.text = context!!.getString(R.string.text_new_feed_aa)

                val detailEN = if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI) {
                    detail.detail
                } else {
                    detail.detail
                }

                val detailTMP = detailEN
                // On API 24 and later the compact HTML mode is used; older versions use the
                // single-argument form.
                val detailHtml = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(detailTMP, Html.FROM_HTML_MODE_COMPACT) else Html.fromHtml(detailTMP)
                tvDetail?.text = detailHtml


                // Switches between the original text and a translation into the other language
                layoutTranslateEventDetail?.setOnClickListener {
                    // The target is always the other of Thai and English, recomputed on each tap
                    // from the current app language.
                    translateLanguage = if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI) ADALanguage.ENGLISH else ADALanguage.THAI
                    // translated starts false, so the first tap requests translations and the
                    // next restores the original title and detail; taps keep alternating.
                    if (translated!!) {
                        translated = false
                        title?.text = titleTH
                        tvDetail?.text = detailHtml
                        labelTranslateEventDetail?.text = context!!.resources.getString(R.string.label_change_language)
                    } else {
                        // The title and detail are requested as two independent calls, and each
                        // success updates its view separately. The results reach the UI only when
                        // the context is a MainActivity, and failures are only printed.
                        ada?.service?.translate(
                            "news-feed-event-title-detail",
                            titleTH,
                            object : ADATranslateListener {
                                override fun onSuccess(content: String?) {
                                    (context as? MainActivity)?.runOnUiThread {
                                        title?.text = content
                                    }
                                }

                                override fun onException(ex: Exception?) {
                                    ex?.printStackTrace()
                                }
                            },
                            translateLanguage
                        )

                        ada?.service?.translate(
                            "news-feed-event-message-detail",
                            detailTMP,
                            object : ADATranslateListener {
                                override fun onSuccess(content: String?) {
                                    (context as? MainActivity)?.runOnUiThread {
                                        tvDetail?.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT) else Html.fromHtml(content)
                                    }
                                }

                                override fun onException(ex: Exception?) {
                                    ex?.printStackTrace()
                                }
                            },
                            translateLanguage
                        )
                        // The flag and label change right after the requests are sent, before any
                        // reply arrives. A quick second tap restores the original text, but a
                        // reply that arrives late still overwrites it.
                        translated = true
                        labelTranslateEventDetail?.text = context!!.resources.getString(R.string.label_original_language)
                    }
                }

                down?.text = "\uf068"
                down?.setOnClickListener {
                    // Each tap shrinks the text by 2 only while it is above 10.5. Starting from
                    // 18.5, the size steps down to 16.5, 14.5, 12.5 and 10.5, and then stops.
                    if (sizeText!! > 10.5) {
                        sizeText = sizeText!! - 2
                        title?.setTextSize(sizeText!!)
                        by?.setTextSize(sizeText!!)
                        tvDetail?.setTextSize(sizeText!!)

                        // Saving the size lets onCreateView restore it the next time the screen
                        // opens.
                        spf?.saveValue("size_text", sizeText!!)
                    }
                }

                up?.text = "\uf067"
                up?.setOnClickListener {
                    // Each tap grows the text by 2 only while it is below 30.5, so from 18.5 it
                    // climbs to 30.5 and stops there.
                    if (sizeText!! < 30.5) {
                        sizeText = sizeText!! + 2
                        title?.setTextSize(sizeText!!)
                        by?.setTextSize(sizeText!!)
                        tvDetail?.setTextSize(sizeText!!)

                        spf?.saveValue("size_text", sizeText!!)
                    }
                }

                // The files are laid out in a three-column grid that lists all of itemFile,
                // including the file already shown in the header image.
                listImage?.layoutManager = GridLayoutManager(activity as Context?, 3)
                mAdapter = FullDetailEventAdapter(context!!,detail.itemFile)
                listImage?.adapter = mAdapter
            }
        }
    }

    /**
     * Turns a date in "yyyy-MM-dd" form into a day without a leading zero and an abbreviated month
     * in the app's language. It appends the year that DateTimeUtil.dateToRealYy gives for the same
     * date, separated by a space.
     */
    private fun changeFullFormat(yyyyMMdd: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val sdfFullMonth = SimpleDateFormat("d MMM", if (LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI) Locale("th") else Locale("en"))

        try {
            // The input is parsed twice, once for the day and month and once for the year.
            val dayMonth = sdfFullMonth.format(sdf.parse(yyyyMMdd))
            val fullYear = DateTimeUtil.dateToRealYy(context, sdf.parse(yyyyMMdd))

            return String.format("%s %s", dayMonth, fullYear)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // An empty string is returned when the input cannot be parsed.
        return ""
    }

}
