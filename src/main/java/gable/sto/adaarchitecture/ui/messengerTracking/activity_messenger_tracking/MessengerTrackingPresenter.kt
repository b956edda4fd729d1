/*
 * Bridges the screen and the ADA service. Each public method sends a RequestListTracking to one
 * service call and routes the JSON result or the exception to the matching
 * MessengerTrackingListener method. The ADA instance is built once at construction with the app's
 * current language. Every step checks for null first, so a missing ADA, service or listener makes
 * a call do nothing, without any error.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_messenger_tracking

import android.content.Context

import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAJSONCallback
import gable.sto.adacore.db.RequestListTracking

import org.json.JSONObject

class MessengerTrackingPresenter(ctx: Context, lif: MessengerTrackingListener) {
    var context: Context? = ctx
    /**
     * The language is read once here, when the presenter is constructed.
     */
    var ada: ADA? = ADA(context, LanguageHelper.getApplicationLanguage(context!!))
    var messengerTrackingListener: MessengerTrackingListener? = lif

    fun getListTracking(requestListTracking: RequestListTracking) {
        if (ada != null) {
            if (ada!!.service != null) {
                ada!!.service!!.getListTracking(requestListTracking, object : ADAJSONCallback {
                    override fun onSuccess(json: JSONObject?) {
                        // A successful reply with null JSON is dropped: neither listener method
                        // fires, so the caller receives no signal at all.
                        if (json != null) {
                            if (messengerTrackingListener != null) {
                                messengerTrackingListener!!.onRequestGetTracking(json)
                            }
                        }
                    }

                    // ex may be null and is forwarded as is.
                    override fun onException(ex: Exception?) {
                        if (messengerTrackingListener != null) {
                            messengerTrackingListener!!.onRequestGetTrackingException(ex)
                        }
                    }

                })
            }
        }
    }

    /**
     * Follows the same flow as getListTracking, with the same request type, but reports to the
     * favorite-template listener methods.
     */
    fun getListFavoriteTemplate(requestListTracking: RequestListTracking) {
        if (ada != null) {
            if (ada!!.service != null) {
                ada!!.service!!.getListFavoriteTemplate(requestListTracking, object : ADAJSONCallback {
                    override fun onSuccess(json: JSONObject?) {
                        if (json != null) {
                            if (messengerTrackingListener != null) {
                                messengerTrackingListener!!.onGetListFavoriteTemplate(json)
                            }
                        }
                    }

                    override fun onException(ex: Exception?) {
                        if (messengerTrackingListener != null) {
                            messengerTrackingListener!!.onGetListFavoriteTemplateException(ex)
                        }
                    }
                })
            }
        }
    }
}
