package gable.sto.adaarchitecture.ui.messengerTracking.activity_send_document

import android.content.Context

import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAJSONCallback
import gable.sto.adacore.db.ADARequestAddTracking

import org.json.JSONObject

/**
 * Every request reports back only through sendDocumentListener.
 */
class SendDocumentPresenter(ctx: Context, lif: SendDocumentListener) {
    var context: Context? = ctx
    var ada: ADA?
    var sendDocumentListener: SendDocumentListener?

    init {
        ada = ADA(ctx, LanguageHelper.getApplicationLanguage(ctx))
        sendDocumentListener = lif
    }

    /**
     * Sends a new delivery request (rest/tracking/new-request).
     */
    fun requestAddTrackingException(requestAddTracking: ADARequestAddTracking) {
        ada?.service?.requestAddTracking(requestAddTracking, object : ADAJSONCallback {
            override fun onSuccess(json: JSONObject?) {
                sendDocumentListener?.onRequestAddTracking(json)
            }

            override fun onException(ex: Exception?) {
                sendDocumentListener?.onRequestAddTrackingException(ex)
            }
        })
    }

    /**
     * Updates a request or a favourite template (rest/tracking/update-tracking-request).
     */
    fun updateTrackingRequest(requestAddTracking: ADARequestAddTracking) {
        ada?.service?.updateTrackingRequest(requestAddTracking, object : ADAJSONCallback {
            override fun onSuccess(json: JSONObject?) {
                sendDocumentListener?.updateTrackingRequest(json)
            }

            override fun onException(ex: Exception?) {
                sendDocumentListener?.updateTrackingRequestException(ex)
            }
        })
    }

}
