/*
 * Callbacks reporting success or failure of an unfavorite request.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_list_all_favorite

import org.json.JSONObject

interface UnFavoriteListener {
    fun onUnFavorite(json: JSONObject?)
    fun onUnFavoriteException(ex: Exception?)
}
