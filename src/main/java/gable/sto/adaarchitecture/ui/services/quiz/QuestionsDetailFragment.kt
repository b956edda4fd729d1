/*
 * Shows the details of one quiz set passed in the "data" argument as a RecyclerView list of row
 * markers ("header", the quiz items, "send", "winner", "intimation", "poll", "answer", "score")
 * that QuestionsDetailAdapter renders. onCreateView parses the set's end date and loads the user
 * theme on a background thread to colour the action bar. getCurrentQuizSet then picks rows from
 * the quiz type, the answered state and whether the end date has passed. Type 1 first asks the
 * service for the score and winners; type 2 uses the set's own answered flag. The adapter needs a
 * non-null theme, so every path makes sure the theme is loaded before building it. A result with
 * request code 401 makes the screen pop itself on the next resume.
 */
package gable.sto.adaarchitecture.ui.services.quiz

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.services.quiz.adapter.QuestionsDetailAdapter
import gable.sto.adaarchitecture.utils.DateTimeUtil
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAQuizPointListener
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAQuizSet
import gable.sto.adacore.db.ADAUserTheme
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone

class QuestionsDetailFragment : Fragment() {
    /**
     * Held untyped and cast to ADAQuizSet in getCurrentQuizSet, so the "data" argument must be
     * present before the view is created.
     */
    private var objectQuizSet: Any? = null
    private var ada: ADA? = null
    private var dialogHelper: DialogHelper? = null
    private var inputFormat = SimpleDateFormat()
    private var endDate: Date? = null
    private var recyclerViewQuizDetail: RecyclerView? = null
    private var textNoDataQuizDetail: TextView? = null
    private var theme: ADAUserTheme? = null
    /**
     * Read only in onResume; set only by onActivityResult.
     */
    private var backState // set to close current screen on resume
            = false
    private lateinit var mAdapter: QuestionsDetailAdapter
    /**
     * Filled by the getQuizPoint callback before the adapter is created with a reference to this
     * fragment.
     */
    var quizScore = 0
    private lateinit var mLayoutManager: RecyclerView.LayoutManager
    /**
     * Winners from the same callback; may be replaced each time the quiz point request answers.
     */
    var winners: List<ADAContactUser>? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_questions_detail, container, false)
        ada = ADA(context, LanguageHelper.getApplicationLanguage(context!!))
        dialogHelper = DialogHelper(context!!)
        // End dates are read as wall-clock time in UTC+7, so comparing them with the device clock
        // does not depend on the device time zone.
        inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        inputFormat.timeZone = TimeZone.getTimeZone("GMT+07:00")
        recyclerViewQuizDetail = view.findViewById(R.id.recyclerViewQuizDetail)
        textNoDataQuizDetail = view.findViewById(R.id.textNoDataQuizDetail)

        //get passed argument details
        if (arguments != null && arguments!!.containsKey("data")) {
            objectQuizSet = arguments!!.getSerializable("data") as ADAQuizSet
        }
        // The theme is loaded off the UI thread, and every view change is posted back to it; it
        // runs in parallel with getCurrentQuizSet, so the theme may still be null there.
        AsyncTask.execute {
            if (context != null || theme != null) {
                val ada = ADA(context)
                theme = ada.theme
                // View changes are posted to the UI thread; nothing is changed if the view was
                // destroyed before the theme finished loading.
                if (getActivity() != null) getActivity()!!.runOnUiThread {
                    if (context == null || this@QuestionsDetailFragment.view == null) return@runOnUiThread
                    val in_AB_Title = requireView().findViewById<TextView>(R.id.abTitle)
                    in_AB_Title.text = context!!.getString(R.string.text_quiz)
                    val in_AB_Right = requireView().findViewById<ImageView>(R.id.abIconRight)
                    in_AB_Right.visibility = View.INVISIBLE
                    val in_AB_Left = requireView().findViewById<ImageView>(R.id.abIconLeft)
                    in_AB_Left.setOnClickListener(View.OnClickListener { view ->
                        if (activity != null) {
                            activity!!.onBackPressed()
                        }
                    })
                    // The action bar title and back icon both take the theme's bgColor.
                    requireView().findViewById<TextView>(R.id.abTitle)
                        .setTextColor(Color.parseColor(theme?.bgColor))
                    requireView().findViewById<ImageView>(R.id.abIconLeft)
                        .setColorFilter(Color.parseColor(theme?.bgColor))
                }
            }
        }
        // Called after the theme task is started, not after it finishes, which is why each branch
        // below checks or reloads the theme.
        getCurrentQuizSet()
        FontHelper.setFontBold(context, view.findViewById<TextView>(R.id.abTitle))
        FontHelper.setFontRegular(context!!, textNoDataQuizDetail)
        return view
    }

    private fun getCurrentQuizSet() {
        // Requires objectQuizSet to be set from the arguments; a null value fails this cast.
        val quizSet = objectQuizSet as ADAQuizSet
        endDate = inputFormat.parse(quizSet.endDate)
        //difference between current time and quiz end date
        val diff = Date()
        // Only isPassed of the result is used, to split active quizzes from expired ones.
        val dateDifference = DateTimeUtil.printDifference(diff, endDate)
        // Type 1 needs the server's answered flag, score and winners before any rows can be
        // chosen, so a loading dialog covers the request.
        if (quizSet.quizType == 1) {
            dialogHelper?.loadingDialog()
            ada?.service?.getQuizPoint(quizSet,object : ADAQuizPointListener {
                override fun answered(answered: Boolean?, myScore: Int, winners: List<ADAContactUser>?) {
                    dialogHelper?.dismissDialog()
                    quizScore = myScore
                    this@QuestionsDetailFragment.winners = winners
                    // Rows for type 1: active and unanswered gives header, every quiz, send;
                    // active and answered gives header plus winner, or intimation if there are no
                    // winners; expired and unanswered gives header, winner; expired and answered
                    // gives header, answer, score, winner, or intimation if there are no winners.
                    val list: MutableList<Any> = ArrayList()
                    list.add("header")
                    if (!dateDifference.isPassed) {
                        if (!answered!!) {
                            val quizList = quizSet.quizList
                            for (item in quizList.indices) {
                                val quiz = quizList[item]
                                list.add(quiz)
                            }
                            list.add("send")
                        } else if (quizSet.quizType == 1) {
                            if (winners?.size!! > 0) {
                                list.add("winner")
                            } else {
                                list.add("intimation")
                            }
                        } else {
                            list.add("poll")
                        }
                    } else {
                        if (!answered!!) {
                            list.add("winner")
                        } else if (quizSet.quizType == 1) {
                            if (winners?.size!! > 0) {
                                list.add("answer")
                                list.add("score")
                                list.add("winner")
                            } else {
                                list.add("intimation")
                            }
                        } else if (quizSet.quizType == 2) {
                            list.add("poll")
                        }
                    }
                    // The theme is fetched here if the earlier task has not set it yet, because
                    // the adapter takes theme!!.
                    AsyncTask.execute {
                        // Stops quietly if the fragment was detached while the request was
                        // running.
                        val ctx = context ?: return@execute
                        if (theme == null) theme = ADA(ctx).theme
                        (ctx as Activity).runOnUiThread(Runnable {
                            mLayoutManager = LinearLayoutManager(ctx)
                            recyclerViewQuizDetail?.setHasFixedSize(true)
                            recyclerViewQuizDetail?.setLayoutManager(mLayoutManager)
                            mAdapter = QuestionsDetailAdapter(
                                ctx,
                                list,
                                quizSet,
                                false,
                                theme!!,
                                this@QuestionsDetailFragment
                            )
                            recyclerViewQuizDetail?.setAdapter(mAdapter)
                            recyclerViewQuizDetail?.requestLayout()
                        })
                    }
                }

                override fun onError(ex: Exception?) {
                    dialogHelper?.dismissDialog()
                    // The loading dialog is closed before the error is shown, so a failed request
                    // leaves the list empty.
                    Toast.makeText(context, "Error: " + ex?.message, Toast.LENGTH_LONG).show()
                }
            })
        } else if (quizSet.quizType == 2) {
            dialogHelper?.loadingDialog()
            // Rows for type 2: unanswered and active gives header, poll, send; expired gives
            // header, poll whatever the answered state; answered and still active gives header,
            // intimation.
            val list: MutableList<Any> = ArrayList()
            list.add("header")
            if (!quizSet.answered && !dateDifference.isPassed) {
                list.add("poll")
                list.add("send")
            } else if (dateDifference.isPassed) {
                list.add("poll")
            } else {
                list.add("intimation")
            }
            // Reuses a theme already loaded by onCreateView; otherwise the else branch loads it
            // first.
            if (theme != null) {
                (context as Activity?)!!.runOnUiThread(Runnable {
                    dialogHelper?.dismissDialog()
                    mLayoutManager = LinearLayoutManager(context)
                    recyclerViewQuizDetail?.setHasFixedSize(true)
                    recyclerViewQuizDetail?.setLayoutManager(mLayoutManager)
                    mAdapter = QuestionsDetailAdapter(
                        context!!,
                        list,
                        quizSet,
                        quizSet.answered,
                        theme!!,
                        this@QuestionsDetailFragment
                    )
                    recyclerViewQuizDetail?.setAdapter(mAdapter)
                    recyclerViewQuizDetail?.requestLayout()
                })
            } else {
                // Same adapter setup as above, run only after the theme has been read in the
                // background.
                AsyncTask.execute {
                    val ctx = context ?: return@execute
                    theme = ADA(ctx).theme
                    (ctx as Activity).runOnUiThread(Runnable {
                        dialogHelper?.dismissDialog()
                        mLayoutManager = LinearLayoutManager(ctx)
                        recyclerViewQuizDetail?.setHasFixedSize(true)
                        recyclerViewQuizDetail?.setLayoutManager(mLayoutManager)
                        mAdapter = QuestionsDetailAdapter(
                            ctx,
                            list,
                            quizSet,
                            quizSet.answered,
                            theme!!,
                            this@QuestionsDetailFragment
                        )
                        recyclerViewQuizDetail?.setAdapter(mAdapter)
                        recyclerViewQuizDetail?.requestLayout()
                    })
                }
            }
        }
    }

    /**
     * The adapter is assigned only from the async callbacks, so it may still be uninitialized if
     * the fragment is destroyed early.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Stops the adapter's countdown so it does not keep running after the fragment is gone.
        if (this::mAdapter.isInitialized) mAdapter.stopCountDown()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request 401 marks the screen to close. Popping is deferred
        // to onResume so that it runs once the fragment is active again.
        if (resultCode == Activity.RESULT_OK && requestCode == 401) {
            //close this screen on resume
            backState = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Pops this fragment off the activity's back stack when marked by onActivityResult.
        if (backState) {
            if (activity != null) activity?.supportFragmentManager?.popBackStack()
        }
    }

    /**
     * Shows the intimation view for the given quiz
     */
    fun displayInformation(quiz: ADAQuizSet) {
        // Replaces whatever rows are shown with header and intimation, and marks the set as
        // answered for the adapter.
        val list: MutableList<Any> = ArrayList()
        list.add("header")
        list.add("intimation")
        // Does nothing before the view exists; when it runs, it relies on theme already being
        // loaded because of theme!!.
        if (recyclerViewQuizDetail != null) {
            (context as Activity?)!!.runOnUiThread {
                mAdapter = QuestionsDetailAdapter(
                    context!!, list, quiz, true, theme!!, this@QuestionsDetailFragment
                )
                recyclerViewQuizDetail?.adapter = mAdapter
            }
        }
    }

    companion object {
        /**
         * Sets no arguments, so the caller must supply the "data" argument with an ADAQuizSet
         * before the view is created.
         */
        fun newInstance(): QuestionsDetailFragment {
            return QuestionsDetailFragment()
        }
    }
}
