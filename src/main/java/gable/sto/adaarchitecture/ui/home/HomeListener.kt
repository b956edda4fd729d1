/*
 * Receives HomePresenter's results: one method per fetched list, plus onException, which all three
 * requests share for failures.
 */
package gable.sto.adaarchitecture.ui.home

import gable.sto.adacore.db.ADAAds
import gable.sto.adacore.db.ADAChatGroupEvent
import gable.sto.adacore.db.ADANewsfeedCategory

interface HomeListener {

    fun onAdvertise(arrAds: List<ADAAds>)
    fun onChatGroupEvent(arrGroup: List<ADAChatGroupEvent>)
    fun onNewsFeedCategory(arrCategory: List<ADANewsfeedCategory>)
    fun onException(ex: Exception)
}
