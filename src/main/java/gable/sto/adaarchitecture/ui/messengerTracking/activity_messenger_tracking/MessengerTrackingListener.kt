/*
 * Callback contract through which MessengerTrackingPresenter hands back tracking-list and
 * favorite-template results, or the exceptions they raised.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_messenger_tracking

import org.json.JSONObject

interface MessengerTrackingListener {
    fun onRequestGetTracking(json: JSONObject)
    fun onRequestGetTrackingException(ex: Exception?)
    fun onGetListFavoriteTemplate(json: JSONObject)
    fun onGetListFavoriteTemplateException(ex: Exception?)
}
