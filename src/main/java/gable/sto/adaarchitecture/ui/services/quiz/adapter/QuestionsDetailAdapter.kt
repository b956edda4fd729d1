/*
 * Shows the detail screen of one quiz set in a RecyclerView. Each entry of the data list is either
 * a marker string naming a fixed row (header, send, answer, score, intimation, winner, poll) or an
 * ADAQuiz question. Because getItemViewType returns the position itself, onCreateViewHolder gets
 * the position, inflates the layout for that entry, and ViewHolder looks up only that layout's
 * views before onBindViewHolder fills them. Taps on choices write the chosen choice IDs into each
 * question's answers string, and the send row submits the whole quizSet through the ADA service,
 * then asks the fragment to show information. The header row runs a Handler countdown to the set's
 * end date, which stopCountDown cancels.
 */
package gable.sto.adaarchitecture.ui.services.quiz.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.contact.adapter.ContactRecentAdapter
import gable.sto.adaarchitecture.ui.services.quiz.QuestionsDetailFragment
import gable.sto.adaarchitecture.utils.DateTimeUtil
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADASuccessListener
import gable.sto.adacore.db.ADAQuiz
import gable.sto.adacore.db.ADAQuizSet
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

/**
 * The constructor arguments are copied into nullable fields in init, and the methods read those
 * fields back with !! or ?.; the arguments are not used directly after init.
 */
class QuestionsDetailAdapter(ctx: Context, data: List<Any>, quizSet: ADAQuizSet,
                             answered: Boolean, theme: ADAUserTheme,
                             frag: QuestionsDetailFragment) : RecyclerView.Adapter<QuestionsDetailAdapter.ViewHolder>() {

    /**
     * Used to inflate rows, read strings and colors, and build views. The send callbacks cast it
     * to Activity, so a send row needs an Activity here or the cast throws ClassCastException.
     */
    var context: Context? = null
    /**
     * Each entry is either a String matched without regard to case against the marker names in
     * checkType, or an ADAQuiz. Any other entry gets no row type.
     */
    private var mData: List<Any>? = null
    /**
     * Source of the header texts, the start and end dates, and every question list. The send row
     * submits this object as a whole, so answers written onto its ADAQuiz items travel with it.
     */
    var quizSet: ADAQuizSet? = null
    /**
     * Only decides whether the send button is shown. The poll row reads quizSet.answered instead.
     */
    private var answered = false
    private var theme: ADAUserTheme? = null
    var fragDetail: QuestionsDetailFragment? = null
    /**
     * Maps the choiceID of each selectable poll choice to the index of its question. It is filled
     * while the poll row binds and is shared by all questions. The radio listener records a
     * checked id only if that id is a key here.
     */
    private val mapPollAnswer = HashMap<Int, Int>()
    /**
     * Both dates are overwritten by whichever of the header, intimation or poll rows binds last.
     */
    private var startDate: Date? = null
    private var endDate: Date? = null
    /**
     * Replaced in init with the "yyyy-MM-dd HH:mm:ss" pattern. That pattern parses the start and
     * end strings of the quiz set in GMT+07:00, the zone they are shown in.
     */
    private var inputFormat = SimpleDateFormat()
    /**
     * Shows the send confirmation, then the loading dialog while answers are sent.
     */
    var dialog: DialogHelper? = null
    /**
     * Built with the app language. It supplies the Glide URL for the quiz image and the service
     * that sends the answers.
     */
    var ada: ADA? = null
    /**
     * Together with runnable, this holds the single pending countdown tick, so stopCountDown can
     * remove it.
     */
    private var handler: Handler? = null
    private var runnable: Runnable? = null
    /**
     * Maps a quiz id to the choice IDs picked for it, in the order they were picked. It lives as
     * long as the adapter, so selections are kept when a question row is rebound.
     */
    private var mapInt: MutableMap<Int, MutableList<Int>>? = null

    /**
     * context is assigned before DialogHelper and ADA are built, because both read it with !!.
     */
    init {
        this.context = ctx
        mData = data
        this.quizSet = quizSet
        this.answered = answered
        this.theme = theme
        fragDetail = frag
        dialog = DialogHelper(context!!)
        ada = ADA(context, LanguageHelper.getApplicationLanguage(context!!))
        inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        inputFormat.timeZone = TimeZone.getTimeZone("GMT+07:00")
        // An empty map is created here, so later !! reads of mapInt do not hit null.
        mapInt = LinkedHashMap()
    }

    /**
     * Returns the row kind for a position using the same string comparisons as onCreateViewHolder.
     * For example, "Header" maps to HEAD because case is ignored. An unknown string or another
     * object gives null, so onBindViewHolder fills nothing for that row except the font calls at
     * the end.
     */
    private fun checkType(position: Int): QuestionsDetailAdapter.CUSTOM_TYPE? {
        val obj = if (mData != null) mData!![position] else null
        if (obj is String) {
            val type = obj as String?
            if (type.equals("header", ignoreCase = true)) {
                return QuestionsDetailAdapter.CUSTOM_TYPE.HEAD
            } else if (type.equals("send", ignoreCase = true)) {
                return QuestionsDetailAdapter.CUSTOM_TYPE.SEND
            } else if (type.equals("answer", ignoreCase = true)) {
                return QuestionsDetailAdapter.CUSTOM_TYPE.ANSWER
            } else if (type.equals("score", ignoreCase = true)) {
                return QuestionsDetailAdapter.CUSTOM_TYPE.SCORE
            } else if (type.equals("intimation", ignoreCase = true)) {
                return QuestionsDetailAdapter.CUSTOM_TYPE.INFORMATION
            } else if (type.equals("winner", ignoreCase = true)) {
                return QuestionsDetailAdapter.CUSTOM_TYPE.WINNERS
            } else if (type.equals("poll", ignoreCase = true)) {
                return QuestionsDetailAdapter.CUSTOM_TYPE.POLL
            }
        } else if (obj is ADAQuiz) {
            return QuestionsDetailAdapter.CUSTOM_TYPE.QUIZ
        }

        return null
    }

    /**
     * The parameter named position is really the view type. It equals the adapter position only
     * because getItemViewType returns the position, so mData[position] is the entry being shown.
     * The branches must stay in step with checkType. An entry that matches none of them leaves
     * holder null, and the !! on return then throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): QuestionsDetailAdapter.ViewHolder {
        var holder: QuestionsDetailAdapter.ViewHolder? = null
        val o = if (mData != null) mData!![position] else null

        if (o is String) {
            val type = o as String?
            if (type.equals("header", ignoreCase = true)) {
                val v = LayoutInflater.from(context).inflate(R.layout.custom_quiz_detail_head, parent, false)
                holder = QuestionsDetailAdapter.ViewHolder(v, QuestionsDetailAdapter.CUSTOM_TYPE.HEAD)
            } else if (type.equals("send", ignoreCase = true)) {
                val v = LayoutInflater.from(context).inflate(R.layout.custom_quiz_detail_send, parent, false)
                holder = QuestionsDetailAdapter.ViewHolder(v, QuestionsDetailAdapter.CUSTOM_TYPE.SEND)
            } else if (type.equals("answer", ignoreCase = true)) {
                val v = LayoutInflater.from(context).inflate(R.layout.custom_quiz_detail_answer, parent, false)
                holder = QuestionsDetailAdapter.ViewHolder(v, QuestionsDetailAdapter.CUSTOM_TYPE.ANSWER)
            } else if (type.equals("score", ignoreCase = true)) {
                val v = LayoutInflater.from(context).inflate(R.layout.custom_quiz_detail_score, parent, false)
                holder = QuestionsDetailAdapter.ViewHolder(v, QuestionsDetailAdapter.CUSTOM_TYPE.SCORE)
            } else if (type.equals("intimation", ignoreCase = true)) {
                val v = LayoutInflater.from(context).inflate(R.layout.custom_quiz_detail_intimation, parent, false)
                holder = QuestionsDetailAdapter.ViewHolder(v, QuestionsDetailAdapter.CUSTOM_TYPE.INFORMATION)
            } else if (type.equals("winner", ignoreCase = true)) {
                val v = LayoutInflater.from(context).inflate(R.layout.custom_quiz_detail_winners, parent, false)
                holder = QuestionsDetailAdapter.ViewHolder(v, QuestionsDetailAdapter.CUSTOM_TYPE.WINNERS)
            } else if (type.equals("poll", ignoreCase = true)) {
                val v = LayoutInflater.from(context).inflate(R.layout.custom_quiz_detail_poll, parent, false)
                holder = QuestionsDetailAdapter.ViewHolder(v, QuestionsDetailAdapter.CUSTOM_TYPE.POLL)
            }
        } else if (o is ADAQuiz) {
            val v = LayoutInflater.from(context).inflate(R.layout.custom_quiz_detail_choice, parent, false)
            holder = QuestionsDetailAdapter.ViewHolder(v, QuestionsDetailAdapter.CUSTOM_TYPE.QUIZ)
        }

        return holder!!
    }

    override fun getItemCount(): Int {
        return if (mData != null) mData!!.size else null!!
    }

    /**
     * Dispatches on checkType and fills only the views of that row kind. After the branch, every
     * holder field is passed to FontHelper whatever the row kind is; fields that ViewHolder did
     * not look up for this kind are null.
     */
    override fun onBindViewHolder(holder: QuestionsDetailAdapter.ViewHolder, position: Int) {
        val type = checkType(position)
        if (type == QuestionsDetailAdapter.CUSTOM_TYPE.HEAD) {
            if (quizSet != null) {
                holder.mTextEdit?.setVisibility(View.GONE)
                // Theme colors go through Color.parseColor, which throws on a null or unparseable
                // value, so the theme must carry valid color strings such as "#RRGGBB".
                holder.mTextNumberParticipant?.setTextColor(Color.parseColor(theme?.tintColor))
                holder.mTextTimeout?.setTextColor(Color.parseColor(theme?.bgColor))
                holder.mTextRestTime?.setTextColor(Color.parseColor(theme?.bgColor))
                // The code point is drawn by the icon font that setFontAwesome applies to this
                // view at the end of the bind.
                holder.mTextEdit?.setText("\uf044")
                holder.mTextEdit?.setTextColor(Color.parseColor(theme?.bgColor))
                holder.mLayoutParticipant?.setBackgroundColor(Color.parseColor(theme?.bgColor))
                holder.mIconParticipant?.setText("\uf0c0")
                holder.mIconParticipant?.setTextColor(Color.parseColor(theme?.tintColor))
                // startDate stays null when the set has no start date. Parsing is done in
                // inputFormat's GMT+07:00.
                startDate = if (quizSet!!.startDate != null) inputFormat.parse(quizSet!!.startDate) else null
                val applicationLanguage = LanguageHelper.getApplicationLanguage(context!!)
                // The "d MMM" pattern gives day and short month in the app language; for example,
                // 5 March prints as "5 Mar" in English. The year comes separately from
                // DateTimeUtil.dateToRealYear.
                val outputformat = if (applicationLanguage == ADALanguage.THAI) {
                    SimpleDateFormat("d MMM", Locale("th"))
                } else {
                    SimpleDateFormat("d MMM", Locale("en"))
                }
                outputformat.setTimeZone(TimeZone.getTimeZone("GMT+07:00"))
                val start = if (startDate != null) outputformat.format(startDate) else ""

                // With an image set, Glide loads it through the ADA URL and shows the placeholder
                // meanwhile. Without one, a fixed default drawable is shown.
                if (quizSet!!.quizImage != null) {
                    GlideApp.with(context!!)
                            .load(ada?.getGlideUrl(quizSet?.quizImage))
                            .placeholder(R.drawable.im_placeholder)
                            .into(holder.mImage!!)
                } else {
                    holder.mImage?.setImageDrawable(context!!.getDrawable(R.drawable.im_quiz_default_two))
                }
                // All four localized texts must be present. If any one is null, both title and
                // detail are hidden, even for the language whose text exists.
                if (quizSet!!.titleTH != null && quizSet!!.titleEN != null && quizSet!!.detailTH != null && quizSet!!.detailEN != null) {
                    if (applicationLanguage == ADALanguage.THAI) {
                        holder.mTextTitle?.setText(quizSet?.titleTH)
                        holder.mTextDetail?.setText(quizSet?.detailTH)
                    } else {
                        holder.mTextTitle?.setText(quizSet?.titleEN)
                        holder.mTextDetail?.setText(quizSet?.detailEN)
                    }
                } else {
                    holder.mTextTitle?.setVisibility(View.GONE)
                    holder.mTextDetail?.setVisibility(View.GONE)
                }
                // Each position has its own view type, so a holder is only rebound to this same
                // entry, and the GONE visibility set here stays on this row.
                if (quizSet!!.startDate != null) {
                    holder.mTextStartDate?.setText(start + " " + DateTimeUtil.dateToRealYear(this.context, startDate))
                } else {
                    holder.mTextStartDate?.setVisibility(View.GONE)
                }

                holder.mTextNumberParticipant?.setText(quizSet?.numberAnswered)
                holder.mTextType?.setText(context!!.getString(R.string.text_quiz))
                // Parses the end date and starts the countdown on the header's timeout and
                // rest-time views. Each rebind restarts it through timeCountDown.
                if (quizSet!!.endDate != null) {
                    endDate = inputFormat.parse(quizSet?.endDate)
                    timeCountDown(holder.mTextTimeout!!, holder.mTextRestTime!!, endDate!!)
                } else {
                    holder.mTextRestTime?.setVisibility(View.GONE)
                }
            }
        } else if (type == QuestionsDetailAdapter.CUSTOM_TYPE.SEND) {
            // Hiding the button does not remove the click listener set below, which is attached in
            // both cases.
            if (answered) {
                holder.mButtonSend?.setVisibility(View.GONE)
            } else {
                holder.mButtonSend?.setVisibility(View.VISIBLE)
                holder.mButtonSend?.setTextColor(Color.parseColor(theme?.tintColor))
                holder.mButtonSend?.setBackgroundColor(Color.parseColor(theme?.bgColor))
                holder.mButtonSend?.setTextSize(20f)
            }

            // Flow on tap: confirm dialog, then a loading dialog, then QuizSendAnswers with the
            // whole quizSet. Its answers were filled earlier by taps in the question and poll
            // rows. Either callback dismisses the loading dialog first and then switches to the UI
            // thread for the toast.
            holder.mButtonSend?.setOnClickListener(View.OnClickListener {
                if (mapInt != null && dialog != null) {
                    dialog!!.confirmDialog(context!!.getString(R.string.confirm_send_quiz), object : DialogHelper.ConfirmListener {
                        override fun onPositive() {
                            if (dialog != null) {
                                dialog!!.loadingDialog()
                            }
                            if (ada != null && ada!!.service != null) {
                                ada!!.service.QuizSendAnswers(quizSet, object : ADASuccessListener {
                                    // On success the fragment is asked to show the set's
                                    // information after the toast, on the UI thread.
                                    override fun onSuccess() {
                                        if (dialog != null) {
                                            dialog!!.dismissDialog()
                                        }
                                        (context as Activity).runOnUiThread { ->
                                            Toast.makeText(context, context!!.getString(R.string.label_success_send_quiz), Toast.LENGTH_LONG).show()
                                            if (fragDetail != null) {
                                                fragDetail!!.displayInformation(quizSet!!)
                                            }
                                        }
                                    }

                                    // On failure only an error toast is shown. The set and its
                                    // answers stay as they were, so the user can send again.
                                    override fun onFail() {
                                        if (dialog != null) {
                                            dialog!!.dismissDialog()
                                        }
                                        (context as Activity).runOnUiThread { ->
                                            Toast.makeText(context, context!!.getString(R.string.label_error_send_quiz), Toast.LENGTH_LONG).show()
                                        }
                                    }
                                })
                            }
                        }

                        // Cancelling the confirmation sends nothing.
                        override fun onNegative() {}
                    }, context!!.getString(R.string.text_quiz_ok), context!!.getString(R.string.text_quiz_no))
                }
            })
        } else if (type == QuestionsDetailAdapter.CUSTOM_TYPE.ANSWER) {
            // Builds one vertical block per question at bind time. The title line shows the
            // question number and title, and the answer line shows the question's answer text in
            // the text_quiz_vote_answer format.
            val list = quizSet!!.quizList

            // Appends one title line and one answer line per question. mainLayout is cleared
            // first so a rebind does not add the views again.
            holder.mainLayout?.removeAllViews()
            for (i in list.indices) {
                val quiz = list[i]
                val ll = LinearLayout(context)
                ll.setOrientation(LinearLayout.VERTICAL)

                val layoutTitleParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // Margins are raw pixels. The title is indented 40 and the answer 80, so each
                // answer sits further in than its question.
                layoutTitleParams.setMargins(40, 30, 0, 0)

                val layoutAnsParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                layoutAnsParams.setMargins(80, 10, 0, 0)


                val title = TextView(context)
                val answer = TextView(context)

                // The language is compared by identity, which works because ADALanguage values are
                // used as single constants here. Question i is numbered i + 1; for example, index
                // 0 shows as "1. " followed by the title.
                if (LanguageHelper.getApplicationLanguage(context!!) === ADALanguage.THAI) {
                    title.text = (i + 1).toString() + ". " + quiz.titleTh
                    title.textSize = 20f
                    title.setTextColor(context!!.resources.getColor(R.color.black))
                    title.layoutParams = layoutTitleParams
                    ll.addView(title)

                    answer.text = String.format(context!!.getString(R.string.text_quiz_vote_answer), quiz.answerTH)
                    answer.textSize = 18f
                    answer.layoutParams = layoutAnsParams
                    ll.addView(answer)
                } else {
                    title.text = (i + 1).toString() + ". " + quiz.titleEn
                    title.textSize = 20f
                    title.setTextColor(context!!.resources.getColor(R.color.black))
                    title.layoutParams = layoutTitleParams
                    ll.addView(title)

                    answer.text = String.format(context!!.getString(R.string.text_quiz_vote_answer), quiz.answerEN)
                    answer.textSize = 18f
                    answer.layoutParams = layoutAnsParams
                    ll.addView(answer)
                }

                if (holder.mainLayout != null) {
                    holder.mainLayout!!.addView(ll)
                }
                // Fonts are applied after the views are added, once for each question.
                FontHelper.setFontRegular(context, title, answer)
            }
        } else if (type == QuestionsDetailAdapter.CUSTOM_TYPE.SCORE) {
            // Shows the fragment's score over the number of questions; for example, a score of 3
            // on a five-question set reads "3/5".
            val list = quizSet?.quizList
            val score = fragDetail?.quizScore
            holder.mTextScore?.setText(score.toString() + "/" + list?.size)
        } else if (type == QuestionsDetailAdapter.CUSTOM_TYPE.INFORMATION) {
            // The intimation row needs an end date; inputFormat.parse is given it directly and
            // fails without one.
            endDate = inputFormat.parse(quizSet!!.endDate)

            val applicationLanguage = LanguageHelper.getApplicationLanguage(context!!)
            val outputformat: SimpleDateFormat
            if (applicationLanguage == ADALanguage.THAI) {
                outputformat = SimpleDateFormat("d MMM", Locale("th"))
            } else {
                outputformat = SimpleDateFormat("d MMM", Locale("en"))
            }
            outputformat.setTimeZone(TimeZone.getTimeZone("GMT+07:00"))
            // The day and month are formatted in the app language and inserted into the validation
            // message, and the year from dateToRealYear is added after it.
            val endDate_sto = outputformat.format(endDate)

            holder.mTextInformation?.let {
                it.text = (String.format(context!!.getString(R.string.text_quiz_vote_validate_time_format), endDate_sto) + " "
                        + DateTimeUtil.dateToRealYear(context, endDate))
            }
            holder.mTextInformation?.setTextColor(context!!.resources.getColor(R.color.green))
        } else if (type == QuestionsDetailAdapter.CUSTOM_TYPE.WINNERS) {
            // The winners come from the fragment and must be non-null for the !! below. A new
            // horizontal layout manager and ContactRecentAdapter are attached on every bind.
            val listWinners = fragDetail?.winners
            holder.mRecyclerViewImageWinner?.setHasFixedSize(true)

            val layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.HORIZONTAL, false)
            holder.mRecyclerViewImageWinner?.setLayoutManager(layoutManager)
            val adapter = ContactRecentAdapter(context!!, listWinners!!, theme!!)
            holder.mRecyclerViewImageWinner?.setAdapter(adapter)
        } else if (type == QuestionsDetailAdapter.CUSTOM_TYPE.POLL) {
            // Parses the end date and compares it with now. The result is written back as
            // quizSet.onActive, so whether the poll is votable depends on the moment of binding: a
            // rebind after the end date switches it to results.
            val quizList = quizSet!!.quizList
            endDate = inputFormat.parse(quizSet!!.endDate)

            val difference2 = DateTimeUtil.printDifference(Date(), endDate)
            quizSet!!.onActive = !difference2.isPassed

            // layoutPoll is cleared first, so a rebind does not duplicate the rows.
            holder.layoutPoll?.removeAllViews()
            // For each question, adds a title row to layoutPoll, then one of two things: result
            // rows added straight to layoutPoll, or selectable choices collected in a RadioGroup
            // that is added after the choice loop.
            for (i in quizList.indices) {
                val mainQuiz = quizList[i]

                val linesQuestions = LinearLayout(context)
                linesQuestions.setOrientation(LinearLayout.HORIZONTAL)

                val LayoutParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                LayoutParam.setMargins(0, 0, 0, 0)
                linesQuestions.setLayoutParams(LayoutParam)

                val title = TextView(context)
                if (LanguageHelper.getApplicationLanguage(context!!) === ADALanguage.THAI) {
                    title.text = (i + 1).toString() + ". " + mainQuiz.titleTh
                } else {
                    title.text = (i + 1).toString() + ". " + mainQuiz.titleEn
                }
                title.textSize = 17f
                FontHelper.setFontRegular(context, title)
                linesQuestions.addView(title)
                holder.layoutPoll?.addView(linesQuestions)

                // The arrays are sized to the number of choices, and slot k is filled only when
                // choice k is selectable.
                val rdo = RadioGroup(context)
                val buttons = arrayOfNulls<RadioButton>(mainQuiz.choiceList.size)
                val boxs = arrayOfNulls<CheckBox>(mainQuiz.choiceList.size)

                rdo.setOrientation(RadioGroup.VERTICAL)
                // Single-choice questions only. Because each RadioButton's id is its choiceID,
                // checkedId is the choice itself, and answers becomes a one-element JSON array;
                // for example, choice 42 gives "[42]".
                rdo.setOnCheckedChangeListener { group, checkedId ->
                    if (mapPollAnswer.containsKey(checkedId)) {
                        val json_arr = JSONArray()
                        json_arr.put(checkedId)
                        mainQuiz.answers = json_arr.toString()
                    }
                }

                // Total votes for the question: the sum of every choice's answerData size. It is
                // the denominator for the percentages below.
                var votealls = 0
                for (votek in mainQuiz.choiceList.indices) {
                    votealls += mainQuiz.choiceList[votek].answerData.size
                }

                for (k in mainQuiz.choiceList.indices) {
                    val quiz = mainQuiz.choiceList[k]
                    // Once the set is answered or has ended, this branch shows each choice's share
                    // of the votes. Otherwise it shows selectable radio buttons or checkboxes.
                    if (quizSet!!.answered || !quizSet!!.onActive) {
                        try {
                            val lines_1 = LinearLayout(context)
                            lines_1.setOrientation(LinearLayout.HORIZONTAL)
                            lines_1.setGravity(Gravity.TOP or Gravity.LEFT)

                            val vote = quiz.answerData.size
                            // share of all votes in percent; a poll without votes shows 0
                            val percenVote = if (votealls > 0) vote * 100.toDouble() / votealls else 0.0

                            val linesQuestionLeft = LinearLayout(context)
                            linesQuestionLeft.setGravity(Gravity.LEFT)

                            // The name column takes weight 2 so it gets the larger share of the
                            // row's width.
                            val LayoutParam1 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            LayoutParam1.weight = 2f
                            linesQuestionLeft.setLayoutParams(LayoutParam1)

                            val name = TextView(context)
                            if (LanguageHelper.getApplicationLanguage(context!!) === ADALanguage.THAI) {
                                name.text = (k + 1).toString() + ". " + quiz.titleTh
                            } else {
                                name.text = (k + 1).toString() + ". " + quiz.titleEn
                            }
                            name.textSize = 16f
                            name.setPadding(30, 0, 0, 0)

                            linesQuestionLeft.addView(name)

                            lines_1.addView(linesQuestionLeft)

                            val linesQuestionRight = LinearLayout(context)
                            linesQuestionRight.setGravity(Gravity.RIGHT)

                            val LayoutParam2 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            LayoutParam2.weight = 1f


                            val number = TextView(context)
                            // "%.2f" uses the default locale. For example, 3 votes out of 8 gives
                            // 37.5, shown as "37.50%"; the decimal separator can differ by device
                            // locale.
                            val newFormat = String.format("%.2f", percenVote)
                            number.text = newFormat + "%"
                            number.textSize = 16f
                            linesQuestionRight.addView(number)

                            lines_1.addView(linesQuestionRight)
                            // Only the last choice of a question gets 30 px of bottom padding,
                            // which separates it from the next question's title.
                            if (k == mainQuiz.choiceList.size - 1) {
                                lines_1.setPadding(0, 0, 0, 30)
                            }
                            holder.layoutPoll?.addView(lines_1)
                            FontHelper.setFontRegular(context, name)
                            FontHelper.setFontBold(context, number)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        val linesRadio = LinearLayout(context)
                        linesRadio.setOrientation(LinearLayout.HORIZONTAL)

                        val linesRadioQuestions = LinearLayout(context)
                        linesRadioQuestions.setGravity(Gravity.TOP or Gravity.LEFT)

                        val LayoutParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
                        LayoutParam.weight = 1f
                        linesRadioQuestions.setLayoutParams(LayoutParam)

                        // RadioGroup keeps only one RadioButton checked, and the id is set to
                        // choiceID so the group's listener receives the choice directly.
                        if (mainQuiz.singleChoice) {
                            buttons[k] = RadioButton(context)
                            if (LanguageHelper.getApplicationLanguage(context!!) === ADALanguage.THAI) {
                                buttons[k]!!.setText(" " + (k + 1) + ". " + quiz.titleTh)
                            } else {
                                buttons[k]!!.setText(" " + (k + 1) + ". " + quiz.titleEn)
                            }
                            buttons[k]!!.setId(quiz.choiceID)
                            FontHelper.setFontRegular(context, buttons[k])
                            rdo.addView(buttons[k])
                        } else {
                            try {

                                boxs[k] = CheckBox(context)
                                if (LanguageHelper.getApplicationLanguage(context!!) === ADALanguage.THAI) {
                                    boxs[k]!!.setText(" " + (k + 1) + ". " + quiz.titleTh)
                                } else {
                                    boxs[k]!!.setText(" " + (k + 1) + ". " + quiz.titleEn)
                                }
                                boxs[k]!!.setId(quiz.choiceID)

                                FontHelper.setFontRegular(context, boxs[k])
                                rdo.addView(boxs[k])

                                // Rebuilds answers from its current JSON text. Checking appends
                                // the id; for example, "[7]" becomes "[7,9]" when box 9 is
                                // checked. Unchecking copies the ids into objTemp as keys, drops
                                // this one and rebuilds the array from the keys left; for example,
                                // "[3,7]" becomes "[7]" when box 3 is unchecked. Parse errors are
                                // printed and answers is left unchanged.
                                boxs[k]!!.setOnCheckedChangeListener { buttonView, isChecked  ->
                                    val item = quiz.choiceID
                                    try {
                                        var array: JSONArray
                                        if (mainQuiz.answers != null) {
                                            array = JSONArray(mainQuiz.answers)
                                        } else {
                                            array = JSONArray()
                                        }

                                        val objTemp = JSONObject()

                                        for (i in 0 until array.length())
                                            objTemp.put(array.getString(i), true)

                                        if (isChecked) {
                                            array.put(item)
                                        } else {
                                            if (objTemp.has(item.toString())) {
                                                objTemp.remove(item.toString())
                                            }
                                            val iter = objTemp.keys()

                                            val newArray = JSONArray()
                                            while (iter.hasNext())
                                                newArray.put(iter.next().toInt())

                                            array = newArray
                                        }
                                        mainQuiz.answers = array.toString()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }



                        // Records choiceID → question index for both radio and checkbox choices.
                        // Results rows never reach this line, so in results mode the radio
                        // listener has nothing to accept.
                        mapPollAnswer.put(quiz.choiceID, i)
                    }

                }
                // The group is added even in results mode, when it holds no children, as long as
                // the question has choices.
                if (mainQuiz.choiceList.size > 0) {
                    holder.layoutPoll?.addView(rdo)
                }
            }
        } else if (type == QuestionsDetailAdapter.CUSTOM_TYPE.QUIZ) {
            // Cleared first so a rebind does not append the choice rows twice.
            holder.mLayoutChoice?.removeAllViews()

            val mainQuiz = mData!![position] as ADAQuiz

            val answerDatas = mainQuiz.choiceList
            val setquizid = mainQuiz.id
            val checkChoice = mainQuiz.singleChoice

            // Maps each choiceID to the icon view created in this bind. setChoiceIcon redraws only
            // these views.
            val listTextview = HashMap<Int, TextView>()
            // The number comes from the position among the questions, so rebinding a row keeps
            // its number.
            val count = mData!!.subList(0, position + 1).count { it is ADAQuiz }
            if (LanguageHelper.getApplicationLanguage(context!!) === ADALanguage.THAI) {
                holder.mTextTitleChoice?.text = count.toString() + ". " + mainQuiz.titleTh
                holder.mTextTitleChoice?.textSize = 24f
            } else {
                holder.mTextTitleChoice?.text = count.toString() + ". " + mainQuiz.titleEn
                holder.mTextTitleChoice?.textSize = 24f
            }

            for (i in 0 until answerDatas.size) {

                val data = answerDatas[i]

                val linesChoice = LinearLayout(context)
                linesChoice.setOrientation(LinearLayout.HORIZONTAL)

                val linesChoiceParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                linesChoiceParams.setMargins(10, 10, 0, 0)

                val icon = TextView(context)
                // The starting icon glyph. setChoiceIcon swaps it for a selected glyph and back
                // again.
                icon.text = "\uf10c"
                icon.textSize = 20f
                icon.layoutParams = linesChoiceParams
                listTextview[data.choiceID] = icon

                linesChoice.addView(icon)

                val answer = TextView(context)
                val choiceMargins = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                choiceMargins.setMargins(40, 10, 0, 0)

                if (LanguageHelper.getApplicationLanguage(context!!) === ADALanguage.THAI) {
                    answer.text = data.titleTh
                    answer.textSize = 20f
                    answer.layoutParams = choiceMargins
                    linesChoice.addView(answer)
                } else {
                    answer.text = data.titleEn
                    answer.textSize = 20f
                    answer.layoutParams = choiceMargins
                    linesChoice.addView(answer)
                }

                // The whole row is the tap target. Selections are kept in mapInt under the
                // question id, and answers receives that list's toString. Single choice replaces
                // the list; for example, tapping 42 gives "[42]". Multiple choice toggles; for
                // example, with [3], tapping 7 gives "[3, 7]", and tapping 3 after that gives
                // "[7]".
                linesChoice.setOnClickListener {
                    // On the first tap for this question, an empty list is created.
                    if (mapInt!!.containsKey(setquizid) ?: false == false) {
                        mapInt!!.put(setquizid, ArrayList())
                    }

                    if (checkChoice == true) {
                        mapInt!![setquizid]!!.clear()
                        mapInt!![setquizid]!!.add(answerDatas[i].choiceID)
                        mainQuiz.answers = mapInt!![setquizid]!!.toString()
                    } else {
                        val itemChoice = answerDatas[i]
                        if (!mapInt!![setquizid]!!.contains(itemChoice.choiceID)) {
                            mapInt!![setquizid]!!.add(itemChoice.choiceID)
                            mainQuiz.answers = mapInt!![setquizid]!!.toString()
                        } else {
                            // Removes the one occurrence of the tapped id. The add branch never
                            // adds an id twice, so one removal deselects it.
                            mapInt!![setquizid]?.removeAt(mapInt!![setquizid]!!.indexOf(itemChoice.choiceID))
                            mainQuiz.answers = mapInt!![setquizid]!!.toString()
                        }
                    }


                    // Redraws all icons of this question from mapInt after each change.
                    listTextview?.let {
                        setChoiceIcon(listTextview, setquizid, checkChoice)
                    }
                }
                FontHelper.setFontAwesome(context, icon)
                FontHelper.setFontRegular(context, answer)

                holder.mLayoutChoice?.addView(linesChoice)

            }
        }
        // Runs for every row kind; views that do not exist for this row are passed as null.
        FontHelper.setFontAwesome(context, holder.mTextEdit, holder.mIconParticipant)
        FontHelper.setFontRegular(context, holder.mTextTitle, holder.mTextType, holder.mTextStartDate, holder.mTextNumberParticipant,
                holder.mTextParticipant, holder.mTextTimeout, holder.mTextDetail, holder.mButtonSend, holder.mTextTitleChoice,
                holder.mTextScoreYouDo, holder.mTextScore, holder.mTextInformation, holder.mTextWinners)
        FontHelper.setFontBold(context, holder.mTextRestTime)
    }

    /**
     * Each tick measures the time from now to endDate. Under a day left, it shows
     * hours:minutes:seconds without padding (for example 5:3:9) and calls itself again, which
     * schedules the next tick. With a day or more left, it shows the close date once and does not
     * reschedule. Once the end has passed, it clears both texts and stops.
     */
    private fun timeCountDown(close: TextView, time: TextView, endDate: Date) {
        // Each call first cancels the pending tick, then replaces handler and runnable, so only
        // one chain runs.
        stopCountDown()
        // A Handler built with no arguments uses the current thread's looper. It is created during
        // bind, so the ticks run on the main thread and can update the views.
        handler = Handler()
        runnable = Runnable {
            val difference = DateTimeUtil.printDifference(Date(), endDate)

            if (!difference.isPassed) {
                if (difference.days == 0) {
                    close.setText(context!!.getString(R.string.text_quiz_close_time))
                    time.text = String.format("%d:%d:%d", difference.hours, difference.minutes,
                            difference.seconds)
                    timeCountDown(close, time, endDate)
                } else {
                    close.text = context?.getString(R.string.text_quiz_close_date)

                    val dateFormat: SimpleDateFormat
                    val applicationLanguage = LanguageHelper.getApplicationLanguage(context!!)

                    if (applicationLanguage == ADALanguage.THAI)
                        dateFormat = SimpleDateFormat("d MMM", Locale("th"))
                    else
                        dateFormat = SimpleDateFormat("d MMM", Locale("en"))
                    dateFormat.timeZone = TimeZone.getTimeZone("GMT+07:00")

                    time.text = (dateFormat.format(endDate)) + " " + DateTimeUtil.dateToRealYear(context, endDate)
                }
            } else {
                close.text = ""
                time.text = ""
            }
        }
        // The first tick runs 100 ms after the call, and each tick schedules the next one the same
        // way.
        handler?.postDelayed(runnable!!, 100L)
    }

    /**
     * First resets every icon of the question to the empty glyph, then marks each id in the
     * question's selection with the single-choice or multi-choice glyph. Selected ids that have no
     * icon in this bind are skipped.
     */
    private fun setChoiceIcon(listTextview: Map<Int, TextView>, setquizid: Int, checkChoice: Boolean?) {

        for (texview in listTextview.values) {
            texview.text = "\uf10c"
        }

        for (i in mapInt!![setquizid]!!.indices) {
            val itemKey = mapInt!![setquizid]!![i]
            val re: TextView?
            if (listTextview[itemKey] != null) {
                re = listTextview[itemKey]

                if (mapInt!![setquizid]!!.contains(itemKey)) {
                    if (checkChoice == true) {
                        re!!.text = "\uf192"
                    } else {
                        re!!.text = "\uf05d"
                    }
                } else {
                    re!!.text = "\uf10c"
                }
            } else {
                continue
            }
        }

    }

    /**
     * Removes the pending tick, so the chain ends. Callers outside the adapter can use it to halt
     * the countdown.
     */
    fun stopCountDown() {
        if (handler != null && runnable != null) {
            handler!!.removeCallbacks(runnable!!)
        }
    }

    /**
     * Every position is its own view type, so RecyclerView never gives a holder made for one entry
     * to another. This is what lets onCreateViewHolder treat the type as a position, at the cost
     * of no view reuse between rows.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * One kind for each marker string, plus QUIZ for ADAQuiz entries.
     */
    enum class CUSTOM_TYPE {
        HEAD, SEND, QUIZ, ANSWER, SCORE, INFORMATION, WINNERS, POLL
    }

    /**
     * Looks up only the views of the layout inflated for its kind; all other fields stay null. The
     * bind code therefore reaches them with ?. or !! depending on the row.
     */
    class ViewHolder(v: View, type: QuestionsDetailAdapter.CUSTOM_TYPE) : RecyclerView.ViewHolder(v) {
        var mImage: ImageView? = null
        var mTextTitle: TextView? = null
        var mTextType: TextView? = null
        var mTextStartDate: TextView? = null

        var mTextNumberParticipant: TextView? = null
        var mTextParticipant: TextView? = null
        var mTextTimeout: TextView? = null
        var mTextRestTime: TextView? = null

        var mTextDetail: TextView? = null
        var mTextEdit: TextView? = null
        var mLayoutParticipant: LinearLayout? = null
        var mIconParticipant: TextView? = null
        var mButtonSend: Button? = null

        var mainLayout: LinearLayout? = null
        var mTextScoreYouDo: TextView? = null
        var mTextScore: TextView? = null
        var mTextInformation: TextView? = null

        var mTextWinners: TextView? = null
        var mRecyclerViewImageWinner: RecyclerView? = null

        var layoutPoll: LinearLayout? = null

        var mTextTitleChoice: TextView? = null
        var mLayoutChoice: LinearLayout? = null


        init {
            if (type == QuestionsDetailAdapter.CUSTOM_TYPE.HEAD) {
                mImage = v.findViewById(R.id.imageView)
                mTextTitle = v.findViewById(R.id.textTitle)
                mTextType = v.findViewById(R.id.textType)
                mTextStartDate = v.findViewById(R.id.textStartDate)
                mTextNumberParticipant = v.findViewById(R.id.textNumberParticipant)
                mTextParticipant = v.findViewById(R.id.textParticipant)
                mTextTimeout = v.findViewById(R.id.textTimeout)
                mTextRestTime = v.findViewById(R.id.textRestTime)
                mTextDetail = v.findViewById(R.id.textDetail)
                mTextEdit = v.findViewById(R.id.tvEdit)
                mLayoutParticipant = v.findViewById(R.id.layout_Participant)
                mIconParticipant = v.findViewById(R.id.iconParticipant)
            } else if (type == QuestionsDetailAdapter.CUSTOM_TYPE.SEND) {
                mButtonSend = v.findViewById(R.id.btnSend)
            } else if (type == QuestionsDetailAdapter.CUSTOM_TYPE.ANSWER) {
                mainLayout = v.findViewById(R.id.mainLayout)
            } else if (type == QuestionsDetailAdapter.CUSTOM_TYPE.SCORE) {
                mTextScoreYouDo = v.findViewById(R.id.textScore_you_do)
                mTextScore = v.findViewById(R.id.textScore)
            } else if (type == QuestionsDetailAdapter.CUSTOM_TYPE.INFORMATION) {
                mTextInformation = v.findViewById(R.id.textIntimation)
            } else if (type == QuestionsDetailAdapter.CUSTOM_TYPE.WINNERS) {
                mTextWinners = v.findViewById(R.id.textWinners)
                mRecyclerViewImageWinner = v.findViewById(R.id.recyclerview_im_winner)

            } else if (type == QuestionsDetailAdapter.CUSTOM_TYPE.POLL) {
                // The poll row's container is the view with id layoutMain in the poll layout.
                layoutPoll = v.findViewById(R.id.layoutMain)
            } else if (type == QuestionsDetailAdapter.CUSTOM_TYPE.QUIZ) {
                mTextTitleChoice = v.findViewById(R.id.textTitleChoice)
                mLayoutChoice = v.findViewById(R.id.layoutChoice)
            }

        }
    }
}
