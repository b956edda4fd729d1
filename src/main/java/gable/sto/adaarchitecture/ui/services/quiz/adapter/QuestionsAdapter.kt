/*
 * Shows a list of quiz sets as rows of custom_quiz_list in a RecyclerView. Each bind parses the
 * set's start and end text with the shared inputFormat. It formats them as day-month and
 * hour-minute in GMT+07:00, in Thai or English. It fills the title, detail, creator name and
 * image, then asks the ADA service for the quiz point and colours the status badge from that reply
 * on the UI thread. Clicking the image opens QuestionsDetailFragment with the set through
 * MainActivity, so context must be a MainActivity or the cast throws.
 */
package gable.sto.adaarchitecture.ui.services.quiz.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.services.quiz.QuestionsDetailFragment
import gable.sto.adaarchitecture.utils.DateTimeUtil
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAQuizPointListener
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAQuizSet
import gable.sto.adacore.utils.ADALanguage

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * activeList is only read by position and never changed here, so any change to it must be followed
 * by a notify call from its owner.
 */
class QuestionsAdapter(val context: Context, private val activeList: List<ADAQuizSet>) :
    RecyclerView.Adapter<QuestionsAdapter.ViewHolder>() {

    private var inputFormat = SimpleDateFormat()
    /**
     * startDate and endDate are overwritten on every bind and hold only the last bound row's
     * values.
     */
    private lateinit var startDate: Date
    private lateinit var endDate: Date
    private var ada: ADA? = null

    init {
        // The language is read once here for the ADA instance, while each bind reads it again, so
        // labels follow a language change but the ADA instance keeps the language it was built
        // with.
        val languageApp = LanguageHelper.getApplicationLanguage(context)
        ada = ADA(context,languageApp)
        inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        inputFormat.timeZone = TimeZone.getTimeZone("GMT+07:00")

    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the local context
     * shadows the adapter's field.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        var context = viewGroup.context
        var layoutInflater = LayoutInflater.from(context)
        var itemView = layoutInflater.inflate(R.layout.custom_quiz_list, viewGroup, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return activeList.size
    }

    /**
     * currentDate is taken once at the start of the bind and later compared with the end time to
     * choose the expiry text.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        var item = activeList.get(i)
        val currentDate = Date()
        // inputFormat parses in GMT+07:00, the same zone the output is formatted in, so a stored
        // time of 09:00:00 displays as 09:00 on any device.
        // ParseException is thrown if the text does not match yyyy-MM-dd HH:mm:ss.
        startDate = inputFormat.parse(item.startDate)
        // Only Thai gets Thai month names; every other language falls back to English.
        val locale = if (LanguageHelper.getApplicationLanguage(context) == ADALanguage.THAI) {
            Locale("th")
        }else{
            Locale("en")
        }
        val formatterDate = SimpleDateFormat("d MMM",locale)
        formatterDate.timeZone = TimeZone.getTimeZone("GMT+07:00")

        // "d MMM" carries no year; the year comes from DateTimeUtil.dateToRealYear as its own
        // format argument.
        val date = formatterDate.format(startDate)
        val locale2 = if (LanguageHelper.getApplicationLanguage(context) == ADALanguage.THAI) {
            Locale("th")
        }else{
            Locale("en")
        }
        var timeFormat = SimpleDateFormat("HH:mm" , locale2)
        timeFormat.timeZone = TimeZone.getTimeZone("GMT+07:00")
        val startTime = timeFormat.format(startDate)
        val nameActivity:String
        if (LanguageHelper.getApplicationLanguage(context) == ADALanguage.THAI) {
            nameActivity = "${item.creatorNameTH} ${item.creatorLastNameTH}"
            viewHolder.mTextTitle.text = item.titleTH
            viewHolder.mTextDetail.text = item.detailTH
        }else{
            nameActivity = "${item.creatorNameEN} ${item.creatorLastNameEN}"
            viewHolder.mTextTitle.text = item.titleEN
            viewHolder.mTextDetail.text = item.detailEN
        }

        // The format arguments are passed in this order: day-month, year, start time, creator
        // name.
        viewHolder.mTextDateTime.text = context.getString(R.string.validate_time_create_quiz_format ,
            date , DateTimeUtil.dateToRealYear(context , startDate) ,
             startTime , nameActivity
        )
        // Both branches set the image, so a recycled row never keeps the previous quiz's picture;
        // the placeholder shows while Glide loads.
        if (item.quizImage != null) {
            GlideApp.with(context)
                .load(ada?.getGlideUrl(item.quizImage!!))
                .placeholder(R.drawable.im_placeholder)
                .into(viewHolder.mImageQuiz)
        }else{
            viewHolder.mImageQuiz.setImageDrawable(context.getDrawable(R.drawable.im_quiz_default_two))
        }
        // The same GMT+07:00 parse applies to the end time, so a mismatched endDate also throws
        // ParseException.
        endDate = inputFormat.parse(item.endDate)
        val dateDifference = DateTimeUtil.printDifference(currentDate , endDate)

        val locale3 = if (LanguageHelper.getApplicationLanguage(context) == ADALanguage.THAI) {
            Locale("th")
        }else{
            Locale("en")
        }
        val formatterDate2 = SimpleDateFormat("d MMM",locale3)
        formatterDate2.timeZone = TimeZone.getTimeZone("GMT+07:00")

        val date2 = formatterDate2.format(endDate)
        val locale4 = if (LanguageHelper.getApplicationLanguage(context) == ADALanguage.THAI) {
            Locale("th")
        }else{
            Locale("en")
        }
        var timeFormat2 = SimpleDateFormat("HH:mm" ,locale4)
        timeFormat2.timeZone = TimeZone.getTimeZone("GMT+07:00")
        val timeText2 = timeFormat2.format(endDate)
        // Both branches set text and colour, so a recycled row does not keep the other state's red
        // or blue.
        if (dateDifference.isPassed){
            viewHolder.mTextTime.setText(context.getString(R.string.text_quiz_time_out))
            viewHolder.mTextTime.setTextColor(context.getResources().getColor(R.color.red))
        }else{
            viewHolder.mTextTime.setText( String.format(context.getString(R.string.validate_time_out_quiz_format),
                date2 , DateTimeUtil.dateToRealYear(context , endDate), timeText2) )
            viewHolder.mTextTime.setTextColor(context.getResources().getColor(R.color.blue))
        }

        var quizSet = item
        // The status badge follows the answered value from the point request once it returns
        viewHolder.itemView.tag = quizSet
        // With a null ada or service no request is made and the badge is not set in this bind. The
        // reply is handled inside runOnUiThread, so the views are changed on the UI thread.
        ada?.service?.getQuizPoint(item, object : ADAQuizPointListener {
            override fun answered(answered: Boolean?, myScore: Int, winners: List<ADAContactUser>?) {
                // The badge reads the callback's argument, falling back to the quiz set's own
                // answered flag; a null flag counts as not answered.
                if ((answered ?: quizSet.answered) == true) {
                    (context as Activity).runOnUiThread {
                        // The check uses identity, not equality, so a reply is dropped even when
                        // the new row's set has equal fields.
                        if (viewHolder.itemView.tag !== quizSet) return@runOnUiThread
                        viewHolder.mTextStatus.text = context.getString(R.string.text_quiz_answered)
                        viewHolder.mLayoutStatus.setBackgroundColor(context.getResources().getColor(R.color.green))
                        viewHolder.mTextStatus.setTextColor(context.getResources().getColor(R.color.white))
                    }

                } else {
                    (context as Activity).runOnUiThread {
                        if (viewHolder.itemView.tag !== quizSet) return@runOnUiThread
                        viewHolder.mTextStatus.text = context.getString(R.string.text_quiz_no_answer)
                        viewHolder.mLayoutStatus.setBackgroundColor(context.getResources().getColor(R.color.red))
                        viewHolder.mTextStatus.setTextColor(context.getResources().getColor(R.color.white))
                    }

                }
            }

            // On error the badge is left unchanged and only the message is shown.
            override fun onError(ex: Exception?) {
                Toast.makeText(context, "Error: ${ex?.message}", Toast.LENGTH_LONG).show()
            }
        })

        // The listener is set again on each bind and captures this row's quizSet, so a click opens
        // the quiz currently shown.
        viewHolder.mImageQuiz.setOnClickListener {
            var questionsDetailFragment = QuestionsDetailFragment.newInstance()
            val bundle = Bundle()
            // The detail fragment reads the set under the "data" key, and putSerializable requires
            // ADAQuizSet to be Serializable.
            bundle.putSerializable("data", quizSet)
            questionsDetailFragment.arguments = bundle
            (context as MainActivity).addFragment(questionsDetailFragment as Fragment)
        }

        // Fonts are applied on every bind rather than once when the holder is created.
        FontHelper.setFontRegular(context, viewHolder.mTextDateTime, viewHolder.mTextDetail,viewHolder.mTextTime,viewHolder.mTextStatus)
        FontHelper.setFontBold(context, viewHolder.mTextTitle)
    }

    /**
     * The views are looked up once when the holder is created, so binds reuse the references
     * instead of searching the tree.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var mTextDateTime: TextView = view!!.findViewById(R.id.ct_quiz_date)
        var mImageQuiz: ImageView = view!!.findViewById(R.id.ct_quiz_image)
        var mTextTitle: TextView = view!!.findViewById(R.id.ct_quiz_title)
        var mTextDetail: TextView = view!!.findViewById(R.id.ct_quiz_detail)
        var mTextTime: TextView = view!!.findViewById(R.id.ct_quiz_time)
        var mLayoutStatus: LinearLayout = view!!.findViewById(R.id.ct_quiz_layout_status)
        var mTextStatus: TextView = view!!.findViewById(R.id.ct_quiz_text_status)
    }
}
