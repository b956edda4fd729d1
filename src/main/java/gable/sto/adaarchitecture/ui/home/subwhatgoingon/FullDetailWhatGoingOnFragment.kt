/*
 * Shows the full detail of one newsfeed item passed in the fragment arguments under "detail": a
 * header image, title, author, date, HTML body, an image grid, a translate toggle and text size
 * buttons. onCreateView binds the views, reads the saved text size and shows a loading dialog. On
 * a background thread it then loads the user theme, tints the action bar and starts
 * FullDetailWhatGoingOnPresenter.getDetail. The presenter answers through onDetailWhatGoingOn or
 * onExceptionDetailWhatGoingOn, which close the dialog on the UI thread, and setUpDetails fills
 * the views. The text size is shared between the size buttons and SharedPreferencesUtil under the
 * key "size_text".
 */
package gable.sto.adaarchitecture.ui.home.subwhatgoingon

import android.annotation.SuppressLint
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
import gable.sto.adaarchitecture.ui.home.subwhatgoingon.adapter.FullDetailWhatGoingOnAdapter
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

import kotlin.jvm.JvmStatic

/**
 * Implements FullDetailWhatGoingOnListener so the presenter created in onCreateView reports its
 * result back to this fragment.
 */
class FullDetailWhatGoingOnFragment : Fragment(), FullDetailWhatGoingOnListener {
    /**
     * True while the translated body is showing; the translate toggle reads and flips it, and
     * every detail's click listener shares this one flag.
     */
    private var translated = false
    private var translateLanguage: ADALanguage? = null
    private var layoutTranslateWhatGoingOnDetail: LinearLayout? = null
    private var labelTranslateWhatGoingOnDetail: TextView? = null
    private var listImage: RecyclerView? = null
    private var mAdapter: RecyclerView.Adapter<*>? = null
    private var detailWhatGoingOnPresenter: FullDetailWhatGoingOnPresenter? = null
    private var image: ImageView? = null
    private var title: TextView? = null
    private var by: TextView? = null
    private var date: TextView? = null
    private var iconLl: TextView? = null
    private var labelAa: TextView? = null
    private var down: TextView? = null
    private var up: TextView? = null
    internal var tvDetail: TextView? = null
    private var ada: ADA? = null
    private var dialog: DialogHelper? = null
    private var spf: SharedPreferencesUtil? = null
    /**
     * Replaced in onCreateView by the saved value. Starting from 18.5 and stepping by 2, the size
     * buttons keep it between 10.5 and 30.5.
     */
    private var sizeText: Float? = 18.5f

    private var theme: ADAUserTheme? = null

    /**
     * Newsfeed item from the arguments; it supplies the title, company and date, and is what
     * getDetail is called with.
     */
    private var wgo: ADANewsfeed? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_full_detail_what_going_on, container, false)

        val applicationLanguage = LanguageHelper.getApplicationLanguage(requireContext())
        // The ADA instance is built with the app language and used for the theme, Glide URLs and
        // the translate service.
        ada = ADA(context, applicationLanguage)

        // Reading the theme happens off the main thread; the second background block reads it
        // again before using it.
        AsyncTask.execute {
            this.theme = ada?.theme
        }

        spf = SharedPreferencesUtil(requireContext())
        dialog = DialogHelper(requireContext())
        // Falls back to 18.5 when no size has been saved yet.
        sizeText = spf!!.getFloat("size_text", 18.5f)

        image = rootView.findViewById<ImageView>(R.id.image_view_full_detail_what_going_on)
        title = rootView.findViewById<TextView>(R.id.text_title_full_detail_what_going_on)
        by = rootView.findViewById<TextView>(R.id.text_by_full_detail_what_going_on)
        date = rootView.findViewById<TextView>(R.id.text_date_full_detail_what_going_on)
        iconLl = rootView.findViewById<TextView>(R.id.text_ll_full_detail_what_going_on)
        labelAa = rootView.findViewById(R.id.text_aa_full_detail_what_going_on)
        down = rootView.findViewById(R.id.text_down_full_detail_what_going_on)
        up = rootView.findViewById(R.id.text_up_full_detail_what_going_on)
        tvDetail = rootView.findViewById<TextView>(R.id.text_detail_full_detail_what_going_on)
        title?.textSize = sizeText!!
        by?.textSize = sizeText!!
        tvDetail?.textSize = sizeText!!
        listImage = rootView.findViewById<RecyclerView>(R.id.recycler_view_full_detail_what_going_on)
        layoutTranslateWhatGoingOnDetail = rootView.findViewById<LinearLayout>(R.id.layoutTranslateWhatGoingOnDetail)
        labelTranslateWhatGoingOnDetail = rootView.findViewById<TextView>(R.id.labelTranslateWhatGoingOnDetail)

        // Shown before the presenter starts; only the two presenter callbacks dismiss it.
        dialog?.loadingDialog()

        if (arguments != null) {
            if (arguments!!.containsKey("detail")) {
                // Without a "detail" key wgo stays null, and getDetail is then called with null.
                wgo = arguments!!.getSerializable("detail") as ADANewsfeed
            }
        }

        // The theme is read here off the main thread, and view changes are posted with
        // runOnUiThread. The presenter is also created on this thread, so its callbacks post their
        // work to the UI thread themselves.
        AsyncTask.execute {
            // Returns early only when both the context and the theme are null.
            if (context == null && theme == null) return@execute
            this.theme = ada?.theme
            val bgColor = theme?.bgColor
            // bgColor must be a string Color.parseColor accepts, such as "#RRGGBB"; otherwise
            // parseColor throws inside the posted block.
            if (bgColor != null) activity?.runOnUiThread {
                rootView.findViewById<ImageView>(R.id.abIconLeft).setColorFilter(Color.parseColor(bgColor))
                rootView.findViewById<TextView>(R.id.abTitle).setTextColor(Color.parseColor(bgColor))
                rootView.findViewById<ImageView>(R.id.abIconRight).setColorFilter(Color.parseColor(bgColor))
                down?.setTextColor(Color.parseColor(bgColor))
                up?.setTextColor(Color.parseColor(bgColor))
            }
            // The presenter starts only while the fragment still has a context, because
            // requireContext throws once it is detached.
            if (context != null) detailWhatGoingOnPresenter = FullDetailWhatGoingOnPresenter(requireContext(), this).also { it.getDetail(wgo) }
        }

        rootView.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            activity?.onBackPressed()
        }

        // Only the left action bar icon stays visible, and it acts as back.
        rootView.findViewById<TextView>(R.id.abTitle).visibility = View.GONE
        rootView.findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE

        FontHelper.setFontAwesome(context, iconLl, down, up)
        FontHelper.setFontRegular(context, by, date, tvDetail, labelTranslateWhatGoingOnDetail)
        FontHelper.setFontBold(context, rootView.findViewById(R.id.abTitle), title, labelAa)
        return rootView
    }

    @SuppressLint("SetTextI18n")
    override fun onDetailWhatGoingOn(list: List<ADANewsfeedDetail>?) {
        // Both checks come before activity!!; list!! still throws if the presenter passes null.
        if (context == null || activity == null) return
        activity!!.runOnUiThread {
            dialog?.dismissDialog()
            setUpDetails(list!!)
        }
    }

    /**
     * Any failure closes the loading dialog and shows the exception message in a long toast.
     */
    override fun onExceptionDetailWhatGoingOn(ex: Exception?) {
        activity?.runOnUiThread {
            dialog?.dismissDialog()
            Toast.makeText(context, "Error: ${ex?.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Each detail entry writes to the same views, so for the body, listeners and grid the last
     * entry wins. The header image comes from the last entry that has files.
     */
    @SuppressLint("SetTextI18n")
    private fun setUpDetails(list: List<ADANewsfeedDetail>) {
        activity?.runOnUiThread {
            list.forEach { detail ->

                if (detail.itemFile.isNotEmpty()) {
                    // Logs the Glide URL of the first file.
                    Log.d("POM", ada?.getGlideUrl(detail.itemFile[0]).toString())

                    // Only the first file of each detail is used as the header image; a detail with
                    // no files is skipped.
                    val requestOption = GlideApp.with(requireContext())
                            .load(ada?.getGlideUrl(detail.itemFile[0]))
                            .placeholder(R.drawable.im_placeholder)
                    // image is bound in onCreateView, so it is non-null once the view exists.
                    requestOption.into(image!!)

                    // A tap opens FullImageActivity with the first file's path under the "path"
                    // extra.
                    image?.setOnClickListener { _ ->
                        val i = Intent(context, FullImageActivity::class.java)
                        i.putExtra("path", detail.itemFile[0])
                        requireContext().startActivity(i)
                    }
                }

                // titleTH holds titleEN whenever the app language is not Thai.
                val titleTH = if (LanguageHelper.getApplicationLanguage(requireContext()) == ADALanguage.THAI)
                    wgo?.titleTH
                else
                    wgo?.titleEN

                title?.text = titleTH
                by?.text = String.format(requireContext().getString(R.string.text_new_feed_by), wgo?.company)
                // dateFrom!! throws if the item has no date; changeFullFormat expects "yyyy-MM-dd"
                // and returns "" when parsing fails.
                date?.text = changeFullFormat(wgo?.dateFrom!!)
                iconLl?.text = "\uf10e"
                labelAa?.text = requireContext().getString(R.string.text_new_feed_aa)

                val language = LanguageHelper.getApplicationLanguage(requireContext())
                var tvMessage = detail.detail
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // FROM_HTML_MODE_COMPACT is only available from API 24; older devices use the
                    // one-argument overload.
                    tvDetail?.text = Html.fromHtml(tvMessage, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    tvDetail?.text = Html.fromHtml(tvMessage)
                }

                // These are captured per detail so the toggle can restore exactly what was first
                // shown.
                val originalTitle = titleTH
                val originalMessage = tvMessage

                // Toggles between the original text and a translation into the other language
                layoutTranslateWhatGoingOnDetail?.setOnClickListener {

                    // The target is the opposite of the app language: THAI gives ENGLISH, and any
                    // other language gives THAI.
                    translateLanguage = LanguageHelper.getApplicationLanguage(requireContext())
                    translateLanguage = if (translateLanguage === ADALanguage.THAI) {
                        ADALanguage.ENGLISH
                    } else {
                        ADALanguage.THAI
                    }

                    // A second tap restores the original title and body and puts the label back to
                    // the change-language text.
                    if (translated) {
                        translated = false
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            title?.text = Html.fromHtml(originalTitle, Html.FROM_HTML_MODE_COMPACT)
                            tvDetail?.text = Html.fromHtml(originalMessage, Html.FROM_HTML_MODE_COMPACT)
                        } else {
                            title?.text = Html.fromHtml(originalTitle)
                            tvDetail?.text = Html.fromHtml(originalMessage)
                        }
                        labelTranslateWhatGoingOnDetail?.text = requireContext().resources.getString(R.string.label_change_language)
                    } else {

                        // Only the body is sent, under a key built from
                        // "news-feed-wgo-message-detail-" and the detail's docNo; the title stays
                        // untranslated. The result is applied on the UI thread.
                        ada?.service?.translate("news-feed-wgo-message-detail-" + detail.docNo, originalMessage, object : ADATranslateListener {
                            override fun onSuccess(content: String?) {
                                activity?.runOnUiThread {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        tvDetail?.text = Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT)
                                    } else {
                                        tvDetail?.text = Html.fromHtml(content)
                                    }
                                }
                            }

                            // On failure the trace is only printed, so the original body stays
                            // while the flag and label already read as translated.
                            override fun onException(ex: Exception?) {
                                ex?.printStackTrace()
                            }
                        }, translateLanguage)

                        // The flag and label change right away, before the translation result
                        // arrives.
                        translated = true
                        labelTranslateWhatGoingOnDetail?.text = requireContext().resources.getString(R.string.label_original_language)
                    }
                }

                down?.text = "\uf068"
                down?.setOnClickListener {
                    // Example: from 12.5 a tap gives 10.5, and at 10.5 further taps do nothing.
                    if (sizeText!! > 10.5) {
                        sizeText = sizeText!! - 2
                        title?.textSize = sizeText!!
                        by?.textSize = sizeText!!
                        tvDetail?.textSize = sizeText!!
                        // Saved so the next detail screen opens at this size.
                        spf?.saveValue("size_text", sizeText!!)
                    }
                }

                up?.text = "\uf067"
                up?.setOnClickListener {
                    // Example: from 28.5 a tap gives 30.5, and at 30.5 further taps do nothing.
                    if (sizeText!! < 30.5) {
                        sizeText = sizeText!! + 2
                        title?.textSize = sizeText!!
                        by?.textSize = sizeText!!
                        tvDetail?.textSize = sizeText!!
                        spf?.saveValue("size_text", sizeText!!)
                    }
                }

                // The grid has three columns and shows every file of the detail, including the one
                // used as the header image.
                listImage?.layoutManager = GridLayoutManager(activity, 3)
                mAdapter = FullDetailWhatGoingOnAdapter(requireContext(), detail.itemFile)
                listImage?.adapter = mAdapter
            }
        }
    }


    /**
     * Turns "yyyy-MM-dd" into day and short month in Thai or English, followed by the year text
     * from DateTimeUtil.dateToRealYy and joined with a space.
     */
    private fun changeFullFormat(yyyyMMdd: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val locale = if (LanguageHelper.getApplicationLanguage(requireContext()) == ADALanguage.THAI) Locale("th") else Locale("en")
        val newFormat = SimpleDateFormat("d MMM", locale)
        try {
            val dateString = newFormat.format(format.parse(yyyyMMdd))
            // The input is parsed a second time because dateToRealYy takes a Date, not the
            // formatted day and month.
            val yearString = DateTimeUtil.dateToRealYy(context, format.parse(yyyyMMdd))
            return String.format("%s %s", dateString, yearString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return ""
    }

    companion object {
        @JvmStatic
        fun newInstance(): FullDetailWhatGoingOnFragment {
            return FullDetailWhatGoingOnFragment()
        }
    }
}
