/*
 * Shows one registered event, passed as a JSON string under the "data" argument, and lets the
 * member review it. onResume builds an ADA instance and theme on a background thread, then fills
 * the header, image, HTML detail and date range on the UI thread and asks the service for the
 * member's seat. It then shows earlier reviews read-only, builds a review form, or hides the
 * comment label. Form answers go into mapStarValue through showStar and into mapStarComment, both
 * keyed by topic id. submit reads both maps and posts them with the memberID set in onResume, so
 * it relies on onResume having run first.
 */
package gable.sto.adaarchitecture.ui.services.event

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.FullImageActivity
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAJSONCallback
import gable.sto.adacore.callback.SuccessListener
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.PathUtils

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

/**
 * The review form and the seat row are built from the arguments each time the fragment resumes,
 * not in onCreateView.
 */
class EventRegisterDetailFragment : Fragment() {
    var ada: ADA? = null
    var dialogHelper: DialogHelper? = null
    var theme: ADAUserTheme? = null
    /**
     * Stays -1 until onResume reads member.id, and submit only calls the service when it is above
     * 0.
     */
    private var memberID: Int = -1

    /**
     * Maps a rating topic id to the number of stars picked, 1 to 5. Each rating topic is seeded
     * with 0 when the form is built, and 0 means no answer yet.
     */
    private val mapStarValue = mutableMapOf<Int,Int>()
    /**
     * Maps a comment topic id to its editable field, so submit can read the text the member typed.
     */
    private val mapStarComment = mutableMapOf<Int, EditText>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Created here because submit and its callbacks use it for the loading and result dialogs.
        dialogHelper = DialogHelper(requireActivity())
        return inflater.inflate(R.layout.fragment_event_register_detail, container, false)
    }

    override fun onResume() {
        Log.d("POM","EventRegisterDetailFragment.onResume")
        super.onResume()
        // Without a "data" argument nothing is filled in, and memberID stays -1.
        arguments?.let { bundle ->
            if (bundle.containsKey("data")){
                // ADA and the theme are built off the main thread, and every view change after
                // that runs inside runOnUiThread.
                AsyncTask.execute() {
                    ada = ADA(context)
                    // The theme comes from a second ADA instance, not the one stored in ada.
                    theme = ADA(context).getTheme()
                    activity?.runOnUiThread {
                        val data = bundle.getString("data")
                        // The payload must contain id, name, detail, member.id, event_image,
                        // start_date and end_date, because getInt and getString throw
                        // JSONException when a key is missing.
                        val json = JSONObject(data!!)
                        val id = json.getInt("id")
                        val title = json.getString("name")
                        val detail = json.getString("detail")

                        ada?.let{ ada ->
                            ada?.service?.let { service ->
                                service!!.getEventByID(id.toString(),object : ADAJSONCallback {
                                    override fun onSuccess(json: JSONObject?) {
                                        if (json != null){
                                            val data = if (json!!.has("data")) json!!.getJSONObject("data") else null

                                            if (data != null){
                                                val seat = if (data!!.has("seat")) data!!.getJSONObject("seat") else null
                                                if (seat != null){
                                                    val no = if (seat!!.has("seat")) seat!!.getString("seat") else null
                                                    if (no != null) {
                                                        requireView()!!.findViewById<LinearLayout>(R.id.layoutSeat).visibility = View.VISIBLE
                                                        // The glyph only renders as an icon once
                                                        // setFontAwesome below applies the icon font to this
                                                        // TextView.
                                                        requireView()!!.findViewById<TextView>(R.id.iconSeat).setText("\uf02c")
                                                        requireView()!!.findViewById<TextView>(R.id.tvSeat).setText(no)

                                                        FontHelper.setFontAwesome(
                                                            context,
                                                            requireView()!!.findViewById<TextView>(R.id.iconSeat)
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    override fun onException(ex: Exception?) {
                                        // A failed seat lookup is only logged, and the rest of the
                                        // screen still fills in.
                                        ex?.let { it.printStackTrace() }
                                    }
                                })
                            }
                        }


                        // Kept in a field because submit sends it both as the path argument and
                        // inside the payload.
                        memberID = json.getJSONObject("member").getInt("id")
                        requireView()!!.findViewById<TextView>(R.id.abTitle).setText(title)
                        requireView()!!.findViewById<ImageView>(R.id.abIconRight).setVisibility(View.GONE)

                        requireView()!!.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
                            activity?.let { it.onBackPressed() }
                        }

                        // Color.parseColor throws IllegalArgumentException on a malformed colour
                        // string, so bgColor must be a valid colour such as "#RRGGBB".
                        theme?.bgColor?.let { bgColor ->
                            requireView()!!.findViewById<TextView>(R.id.abTitle).setTextColor(Color.parseColor(bgColor))
                            requireView()!!.findViewById<ImageView>(R.id.abIconLeft).setColorFilter(Color.parseColor(bgColor))
                        }

                        FontHelper.setFontBold(context,
                            requireView()!!.findViewById<TextView>(R.id.abTitle),
                            requireView()!!.findViewById<Button>(R.id.btnReview),
                            requireView()!!.findViewById<TextView>(R.id.tvSeat),
                        )

                        requireView()!!.findViewById<Button>(R.id.btnReview).setOnClickListener {
                            submit()
                        }

                        requireView()!!.findViewById<TextView>(R.id.iconDate).setText("\uf017")
                        FontHelper.setFontAwesome(context, requireView()!!.findViewById<TextView>(R.id.iconDate))

                        // The same URL is handed to FullImageActivity, so the full-screen view
                        // loads the same file that Glide shows here.
                        val imgPath = PathUtils.BASE_URL + "file" + "?id=" + json.getString("event_image") + "&mediaType=event"
                        GlideApp.with(requireContext())
                            .load(ada?.getGlideUrl(imgPath))
                            .into(requireView()!!.findViewById<ImageView>(R.id.imageView))
                        requireView()!!.findViewById<ImageView>(R.id.imageView).setOnClickListener {
                            val intent = Intent(context, FullImageActivity::class.java)
                            intent.putExtra("path", imgPath)
                            startActivity(intent)
                        }


                        requireView()!!.findViewById<TextView>(R.id.tvTitle).setText(title)
                        // The two-argument Html.fromHtml with FROM_HTML_MODE_COMPACT exists only
                        // from API 24, so older devices use the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            requireView()!!.findViewById<TextView>(R.id.tvDetail).setText(Html.fromHtml(detail, Html.FROM_HTML_MODE_COMPACT))
                        } else {
                            requireView()!!.findViewById<TextView>(R.id.tvDetail).setText(Html.fromHtml(detail))
                        }

                        // Dates arrive as "yyyy-MM-dd HH:mm" and are shown as day, full month
                        // name, two-digit year and time, in the default locale. parse throws
                        // ParseException when the input does not match.
                        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
                        val formatter2 = SimpleDateFormat("dd MMMM yy HH:mm")
                        val startDate: Date = formatter.parse(json.getString("start_date"))
                        val endDate: Date = formatter.parse(json.getString("end_date"))
                        var time = formatter2.format(startDate) + " - " + formatter2.format(endDate)
                        requireView()!!.findViewById<TextView>(R.id.tvDateTime).setText(time)

                        // The date, icon and button colours are applied only when a theme was
                        // loaded. The action-bar colours above are applied only when bgColor is
                        // present.
                        if (theme != null) {
                            // theme?.bgColor can still be null here, and Color.parseColor throws
                            // on null, so this block needs a theme whose bgColor is set.
                            requireView()!!.findViewById<TextView>(R.id.tvDateTime).setTextColor(Color.parseColor(theme?.bgColor))
                            requireView()!!.findViewById<TextView>(R.id.iconDate).setTextColor(Color.parseColor(theme?.bgColor))
                            requireView()!!.findViewById<Button>(R.id.btnReview).setBackgroundColor(Color.parseColor(theme?.bgColor))
                        }

                        var mTopics: JSONArray? = null
                        var mReviews: JSONArray? = null
                        mTopics = if (json.has("topics")) json.getJSONArray("topics") else null
                        mReviews = if (json.has("reviews")) json.getJSONArray("reviews") else null

                        Log.d("POM","json: "+json)
                        // The branch is chosen here. When topics and reviews are both non-empty
                        // and the same length, the stored reviews are shown read-only and paired
                        // by index. When only topics is non-empty, a form is built. Otherwise the
                        // comment label is hidden.
                        if (mTopics != null && mReviews != null && mTopics.length() == mReviews.length() && mTopics.length() > 0 && mReviews.length() > 0){
                            // Clearing the layout and hiding the button leaves only the stored
                            // answers, so nothing can be sent again from this view.
                            requireView()!!.findViewById<LinearLayout>(R.id.layoutMain)?.removeAllViews()
                            requireView()!!.findViewById<Button>(R.id.btnReview).visibility = View.GONE

                            for (i in 0 until mTopics.length()) {
                                val item = mTopics.getJSONObject(i)
                                val review = mReviews.getJSONObject(i)

                                Log.d("POM","item: "+item)
                                Log.d("POM","review: "+review)

                                val topic = item.getString("topic")
                                val type = item.getString("topic_type")
                                // This turns the 1-based rating into the last filled index. For
                                // example, rating 3 gives star 2, so stars 0 to 2 are drawn filled
                                // in gold and stars 3 and 4 stay outlined.
                                val star = review.getInt("rating")-1

                                val label = TextView(context)
                                label.text = topic
                                label.textSize = 16f
                                val params = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                                params.setMargins(2,20,8,2)
                                requireView()!!.findViewById<LinearLayout>(R.id.layoutMain).addView(label)

                                if (type == "rating"){
                                    val layoutLine = LinearLayout(context)
                                    layoutLine.orientation = LinearLayout.HORIZONTAL

                                    for (j in 0 until 5) {
                                        val paramsA = LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                        )
                                        paramsA.setMargins(2,2,16,2)

                                        val txt = TextView(context)
                                        txt.textSize = 24f
                                        txt.setTextColor(resources.getColor(R.color.light_gray))
                                        if (j > star)
                                            txt.text = "\uf006" //fa-star-o
                                        else {
                                            txt.text = "\uf005" //fa-star
                                            txt.setTextColor(Color.parseColor("#FFD700"))
                                        }
                                        txt.layoutParams = paramsA
                                        FontHelper.setFontAwesome(context, txt)
                                        layoutLine.addView(txt)
                                    }

                                    requireView()!!.findViewById<LinearLayout>(R.id.layoutMain).addView(layoutLine)
                                }
                                else if (type == "comment"){
                                    // The label above is already added. Skipping here leaves a
                                    // comment topic with no review text without a field, and it
                                    // also skips the setFontRegular call on the label at the end
                                    // of the loop.
                                    if (!review.has("comment")) continue
                                    
                                    val comment = review.getString("comment")
                                    val editText = EditText(context)
                                    editText!!.setText(comment)
                                    editText!!.setEnabled(false)
                                    editText!!.setHeight(300)
                                    editText!!.setGravity(Gravity.TOP)
                                    val shape = GradientDrawable()
                                    shape.setCornerRadius(30F)
                                    shape.setStroke(1, resources.getColor(R.color.line_gray))
                                    editText!!.setBackground(shape)
                                    editText!!.setPadding(16, 16, 16, 16)
                                    requireView()!!.findViewById<LinearLayout>(R.id.layoutMain).addView(editText)

                                    FontHelper.setFontRegular(context,editText)
                                }
                                FontHelper.setFontRegular(context,label)
                            }
                        }
                        else if (mTopics != null && mTopics.length() > 0){
                            // Topics without matching reviews mean the member has not reviewed
                            // yet, so the submit button is shown.
                            requireView()!!.findViewById<Button>(R.id.btnReview).visibility = View.VISIBLE
                            // The form is built once, so a resume keeps the ratings and comments
                            // already entered.
                            if (requireView()!!.findViewById<LinearLayout>(R.id.layoutMain).childCount == 0)
                            for (i in 0 until mTopics.length()) {
                            val item = mTopics.getJSONObject(i)

                                val id = item.getInt("id")
                                val topic = item.getString("topic")
                                val type = item.getString("topic_type")

                                val label = TextView(context)
                                label.text = topic
                                label.textSize = 16f
                                val params = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                                params.setMargins(2,20,8,2)
                                label.layoutParams = params
                                requireView()!!.findViewById<LinearLayout>(R.id.layoutMain).addView(label)

                                if (type == "rating"){
                                    // Seeding 0 makes submit treat the topic as unanswered until a
                                    // star is tapped.
                                    mapStarValue.put(id,0)

                                    val layoutLine = LinearLayout(context)
                                    layoutLine.orientation = LinearLayout.HORIZONTAL
                                    // This map is local to one topic and holds star index 0 to 4
                                    // mapped to its TextView, so showStar repaints only that
                                    // topic's row.
                                    var mapStar: MutableMap<Int,TextView> = mutableMapOf<Int,TextView>()

                                    for (j in 0 until 5) {
                                        val paramsA = LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                        )
                                        // The right margin comes from a dimension resource, while
                                        // the read-only stars above use a fixed 16.
                                        paramsA.setMargins(2,2,resources.getDimension(R.dimen.padding_margin24).toInt(),2)

                                        val txtStar = TextView(context)
                                        txtStar.text = "\uf006" //fa-star-o
                                        txtStar.textSize = 30f
                                        txtStar.setTextColor(resources.getColor(R.color.light_gray))
                                        txtStar.layoutParams = paramsA
                                        FontHelper.setFontAwesome(context, txtStar)
                                        layoutLine.addView(txtStar)

                                        mapStar.put(j,txtStar)
                                        txtStar.run {
                                            setOnClickListener() {
                                                // Each click listener captures the topic id, its own
                                                // index j and that topic's mapStar.
                                                showStar(id, j, mapStar)
                                            }
                                        }

                                    }

                                    requireView()!!.findViewById<LinearLayout>(R.id.layoutMain).addView(layoutLine)
                                }
                                else if (type == "comment"){

                                    var editText = EditText(context)
                                    editText!!.setEnabled(true)
                                    editText!!.setHeight(300)
                                    editText!!.setGravity(Gravity.TOP)
                                    val shape = GradientDrawable()
                                    shape.setCornerRadius(30F)
                                    shape.setStroke(2, resources.getColor(android.R.color.black))
                                    editText!!.setBackground(shape)
                                    editText!!.setPadding(16, 16, 16, 16)
                                    // Storing the field lets submit read the typed text later. Its
                                    // content is not saved anywhere else.
                                    mapStarComment.put(id,editText!!)
                                    requireView()!!.findViewById<LinearLayout>(R.id.layoutMain).addView(editText)

                                    FontHelper.setFontRegular(context,editText)
                                }
                                FontHelper.setFontRegular(context,label,)
                            }
                        }
                        else{
                            // Without topics there is nothing to review, and btnReview's
                            // visibility is left as it was.
                            requireView()!!.findViewById<TextView>(R.id.labelComment).visibility = View.GONE
                        }

                        FontHelper.setFontBold(
                            context,
                            requireView()!!.findViewById<TextView>(R.id.tvTitle)
                        )
                        FontHelper.setFontRegular(
                            context,
                            requireView()!!.findViewById<TextView>(R.id.tvDateTime),
                            requireView()!!.findViewById<TextView>(R.id.labelComment),
                            requireView()!!.findViewById<TextView>(R.id.tvDetail)
                        )
                        FontHelper.setFontBold(
                            context,
                            requireView()!!.findViewById<TextView>(R.id.labelComment),
                            requireView()!!.findViewById<TextView>(R.id.labelDetail)
                        )
                    }
                }
            }
        }
    }

    /**
     * Records star + 1 as the topic's answer, repaints all five stars as grey outlines, then fills
     * stars 0 to star. For example, tapping index 3 stores 4 and fills stars 0 to 3. Filled stars
     * take the theme bgColor only when it is present, and otherwise keep the grey colour with the
     * filled glyph.
     */
    private fun showStar(topicID: Int, star: Int, mapStar: MutableMap<Int, TextView>) {
        mapStarValue.put(topicID,star+1)
        for (i in 0 until 5){
            mapStar.get(i)?.setTextColor(resources.getColor(R.color.light_gray))
            mapStar.get(i)?.setText("\uf006")
        }
        for (i in 0 until star+1){
            theme?.bgColor?.let { mapStar.get(i)?.setTextColor(Color.parseColor(it)) }
            mapStar.get(i)?.setText("\uf005")
        }
    }

    /**
     * Checks every answer, then posts them in the background. A rating of 0 or a blank comment
     * stops the send and shows a toast instead.
     */
    private fun submit() {
        // The loading dialog opens before the checks, so every exit below that finishes the submit
        // dismisses it.
        dialogHelper?.loadingDialog()

        val obj = JSONObject()
        val array = JSONArray()

        var canCommit = true
        // Each rating topic is added to the array whether or not it is answered. An entry looks
        // like {"topic_id":7,"rating":4}, and a single 0 is enough to block the send.
        for (id in mapStarValue.keys){
            if (mapStarValue.get(id)!=null && mapStarValue.get(id) == 0)
                canCommit = false
            array.put(JSONObject().put("topic_id",id).put("rating",mapStarValue.get(id)))
        }

        for (id in mapStarComment.keys){
            // The text is trimmed before the check, so a comment of only spaces counts as empty.
            if (mapStarComment.get(id)?.text?.trim()?.toString() == "")
                canCommit = false
            array.put(JSONObject().put("topic_id",id).put("comment",mapStarComment.get(id)?.text))
        }

        // When the check fails, the method returns before any network call, so nothing is partly
        // sent.
        if (!canCommit) {
            dialogHelper?.dismissDialog()
            activity?.runOnUiThread {
                Toast.makeText(activity, getString(R.string.label_event_please_review), Toast.LENGTH_LONG).show()
            }
            return
        }

        // isUserLogin runs on the background thread. The payload has three keys: memberID,
        // clientCode taken from the user's group, and reviews holding the array built above.
        AsyncTask.execute() {
            val user = ada?.isUserLogin()

            obj.put("memberID",memberID)
            obj.put("clientCode",user?.userGroup)
            obj.put("reviews",array)

            if (memberID > 0){
                ada?.service?.let { service ->
                    service.submitEvent(memberID, obj, object : SuccessListener {
                        // On success, the loading dialog is replaced by a result dialog, and its
                        // positive button goes back to the previous screen.
                        override fun onSuccess() {
                            dialogHelper?.dismissDialog()
                            dialogHelper?.warningDialog(
                                getString(R.string.label_review),
                                getString(R.string.label_event_review_success),
                                object : DialogHelper.WarningListener {
                                    override fun onPositive() {
                                        activity?.let { it.onBackPressed() }
                                    }
                                })
                        }

                        // A failed submit only logs the error and closes the loading dialog. The
                        // form keeps its answers, so the member can tap the button again.
                        override fun onException(ex: java.lang.Exception?) {
                            ex?.let { it.printStackTrace() }
                            dialogHelper?.dismissDialog()
                        }
                    })
                }
            }
        }
    }

    companion object {
        /**
         * The instance has no arguments, so the caller must set a "data" bundle argument before it
         * resumes or no event is shown.
         */
        fun newInstance() = EventRegisterDetailFragment()
    }
}
