/*
 * Turns the saved quiz filter into a list of QuizVoteState values and asks the ADA service for
 * quiz sets in those states. It relays the result or the failure to the QuestionsListener given at
 * construction. The ADA instance is built with the app's current language, and the filter is read
 * fresh on each getQuizSetByState call.
 */
package gable.sto.adaarchitecture.ui.services.quiz

import android.content.Context

import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adaarchitecture.utils.SharedPreferencesUtil
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAQuizSetListener
import gable.sto.adacore.db.ADAQuizSet
import gable.sto.adacore.utils.QuizVoteState

import org.json.JSONObject

class QuestionsPresenter(ctx: Context, lif: QuestionsListener) {
    var context: Context? = ctx
    var ada: ADA? = ADA(ctx, LanguageHelper.getApplicationLanguage(ctx))
    var quizListener: QuestionsListener? = lif
    var spf: SharedPreferencesUtil? = SharedPreferencesUtil(ctx)

    fun getQuizSetByState() {
        val filterValue = spf?.getString(ADAApplication.keyQuizFilter!!, null)
        val stateQuiz = arrayListOf<QuizVoteState>()
        try {
            if (null != filterValue) {
                val jsonValue = JSONObject(filterValue)
                val iterator: Iterator<String> = jsonValue.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    // Only keys set to true add a state, and unknown keys are skipped; the order
                    // follows the JSON key iteration. Example:
                    // {"submit":true,"no_answer":false,"expire":true} yields [SUBMIT, EXPIRE].
                    if (jsonValue.getBoolean(key) && null != key) {
                        when (key) {
                            "submit" -> {
                                stateQuiz.add(QuizVoteState.SUBMIT)
                            }
                            "no_answer" -> {
                                stateQuiz.add(QuizVoteState.NO_ANSWER)
                            }
                            "expire" -> {
                                stateQuiz.add(QuizVoteState.EXPIRE)
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // A parse failure keeps the states collected so far, and the request below is still
            // made. With no stored filter, the state list is empty.
            ex.printStackTrace()
        }
        ada?.service?.getQuizSetByState(object : ADAQuizSetListener {
            override fun onSuccess(activeList: List<ADAQuizSet>?, deActiveList: List<ADAQuizSet>?) {
                quizListener?.onQuizSetByState(activeList, deActiveList)
            }

            override fun onException(ex: Exception?) {
                quizListener?.onException(ex)
            }
        }, *stateQuiz.toTypedArray())
    }
}
