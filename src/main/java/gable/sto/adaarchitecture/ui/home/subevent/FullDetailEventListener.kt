/*
 * Callback pair that delivers detail lists or load failures to the screen.
 */
package gable.sto.adaarchitecture.ui.home.subevent

import gable.sto.adacore.db.ADANewsfeedDetail

interface FullDetailEventListener {
    fun onDetailEvent(list: List<ADANewsfeedDetail>)
    fun onExceptionDetailEvent(ex: Exception)
}
