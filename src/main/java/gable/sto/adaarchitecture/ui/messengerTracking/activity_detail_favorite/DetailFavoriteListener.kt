/*
 * Callbacks for the favorite-template detail request: one receives the JSON result, the other
 * receives the exception.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_favorite

import org.json.JSONObject

interface DetailFavoriteListener {

    fun onGetTemplateDetail(json: JSONObject)
    fun onGetTemplateDetailException(ex: Exception?)
}
