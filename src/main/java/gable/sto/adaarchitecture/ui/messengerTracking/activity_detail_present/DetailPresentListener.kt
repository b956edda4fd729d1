/*
 * Three pairs of callbacks, one pair per tracking request (detail, cancel, rating update). Each
 * pair separates a JSON success from an exception.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_present

import org.json.JSONObject

interface DetailPresentListener {

    fun onRequestGetDetail(json: JSONObject)
    fun onRequestGetDetailException(ex: Exception?)

    fun onCancelTrackingRequest(json: JSONObject)
    fun onCancelTrackingRequestException(ex: Exception?)

    fun onUpdateRatingRequest(json: JSONObject)
    fun onUpdateRatingRequestException(ex: Exception?)

}
