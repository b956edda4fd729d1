/*
 * Fetches one favorite template's detail by id through an ADA instance built with the app's
 * language, and forwards the outcome to the listener given to the constructor.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_favorite

import android.content.Context

import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAJSONCallback

import org.json.JSONObject

class DetailFavoritePresenter(ctx: Context, lif: DetailFavoriteListener) {

    var context: Context? = ctx
    var ada: ADA?
    var detailFavoriteListener: DetailFavoriteListener?

    init {
        ada = ADA(ctx, LanguageHelper.getApplicationLanguage(ctx))
        detailFavoriteListener = lif
    }

    fun getFavoriteTemplateDetail(id: Int) {
        // If ada or its service is null, nothing is sent and neither listener method runs.
        ada?.service?.getFavoriteTemplateDetail(id, object : ADAJSONCallback {
            override fun onSuccess(json: JSONObject?) {
                // A null success body is dropped, so the listener gets no callback in that case.
                json?.let {
                    detailFavoriteListener?.onGetTemplateDetail(it)
                }
            }

            override fun onException(ex: Exception?) {
                detailFavoriteListener?.onGetTemplateDetailException(ex)
            }
        })
    }

}
