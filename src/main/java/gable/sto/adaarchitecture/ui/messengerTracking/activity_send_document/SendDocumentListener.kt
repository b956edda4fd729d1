package gable.sto.adaarchitecture.ui.messengerTracking.activity_send_document

import org.json.JSONObject

/**
 * Each request has a success and an exception callback.
 */
interface SendDocumentListener {

    fun onRequestAddTracking(json: JSONObject?)
    fun onRequestAddTrackingException(ex: Exception?)

    fun updateTrackingRequest(json: JSONObject?)
    fun updateTrackingRequestException(ex: Exception?)

}
