/*
 * Callback through which the detail presenter returns news detail lists or a failure.
 */
package gable.sto.adaarchitecture.ui.home.subwhatgoingon

import gable.sto.adacore.db.ADANewsfeedDetail

interface FullDetailWhatGoingOnListener{
    fun onDetailWhatGoingOn(listNewsDetail: List<ADANewsfeedDetail>?)
    fun onExceptionDetailWhatGoingOn(ex: Exception?)
}
