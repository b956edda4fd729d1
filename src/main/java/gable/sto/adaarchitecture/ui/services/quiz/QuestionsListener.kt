/*
 * Callback contract that QuestionsPresenter uses to hand quiz-set results, or the failure, back to
 * its caller.
 */
package gable.sto.adaarchitecture.ui.services.quiz

import gable.sto.adacore.db.ADAQuizSet

interface QuestionsListener {
    fun onQuizSetByState(activeList: List<ADAQuizSet>?, deActiveList: List<ADAQuizSet>?)
    fun onException(exception: Exception?)
}
