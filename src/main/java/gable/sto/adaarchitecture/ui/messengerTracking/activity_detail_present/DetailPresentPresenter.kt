/*
 * Sends three tracking requests through one ADA instance created with the app's language: fetch
 * detail by id, cancel a request and update a rating. Each result goes to the matching pair of
 * methods on the listener. Apart from ada and the listener, no state is kept between calls.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_present

import android.content.Context

import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAJSONCallback
import gable.sto.adacore.db.ADARequestCancelTracking
import gable.sto.adacore.db.ADARequestUpdateRating

import org.json.JSONObject

class DetailPresentPresenter(ctx: Context, lif: DetailPresentListener) {
    var context: Context? = ctx
    /**
     * Set in init, but read through ?., so a null ada or service makes every request method return
     * without calling the listener.
     */
    var ada: ADA?
    var detailPresentListener: DetailPresentListener?

    init {
        ada = ADA(ctx, LanguageHelper.getApplicationLanguage(ctx))
        detailPresentListener = lif
    }

    fun getTrackingDetail(id: Int) {
        ada?.service?.getTrackingDetail(id, object : ADAJSONCallback {
            override fun onSuccess(json: JSONObject?) {
                // A null success body is dropped without notifying the listener. The cancel and
                // rating methods handle a null body the same way.
                json?.let {
                    detailPresentListener?.onRequestGetDetail(it)
                }
            }

            override fun onException(ex: Exception?) {
                detailPresentListener?.onRequestGetDetailException(ex)
            }
        })
    }


    fun cancelTrackingRequest(requestCancelTracking: ADARequestCancelTracking) {
        ada?.service?.cancelTrackingRequest(requestCancelTracking, object : ADAJSONCallback {
            override fun onSuccess(json: JSONObject?) {
                json?.let {
                    detailPresentListener?.onCancelTrackingRequest(it)
                }
            }

            override fun onException(ex: Exception?) {
                detailPresentListener?.onCancelTrackingRequestException(ex)
            }
        })
    }

    fun updateRatingRequest(requestUpdateRating: ADARequestUpdateRating) {
        ada?.service?.updateRating(requestUpdateRating, object : ADAJSONCallback {
            override fun onSuccess(json: JSONObject?) {
                json?.let {
                    detailPresentListener?.onUpdateRatingRequest(it)
                }
            }

            override fun onException(ex: Exception?) {
                detailPresentListener?.onUpdateRatingRequestException(ex)
            }
        })
    }

}
