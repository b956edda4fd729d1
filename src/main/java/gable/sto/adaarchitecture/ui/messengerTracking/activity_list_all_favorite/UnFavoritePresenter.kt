/*
 * Sends an unfavorite request through an ADA service built with the app's language, and passes the
 * result to the listener: a non-null JSON reply goes to onUnFavorite and a failure goes to
 * onUnFavoriteException.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_list_all_favorite

import android.content.Context
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAJSONCallback
import gable.sto.adacore.db.RequestUnFavorite
import org.json.JSONObject

class UnFavoritePresenter(ctx: Context, lif: UnFavoriteListener) {

    var context: Context? = ctx
    var ada: ADA? = ADA(ctx, LanguageHelper.getApplicationLanguage(context!!))
    var unFavoriteListener: UnFavoriteListener? = lif

    fun unFavorite(requestUnFavorite: RequestUnFavorite) {
        ada?.service?.unFavorite(requestUnFavorite, object: ADAJSONCallback {
            override fun onSuccess(json: JSONObject?) {
                // A null success body reaches neither listener callback, so the caller gets no
                // signal in that case.
                if(json != null){
                    unFavoriteListener?.onUnFavorite(json)
                }
            }

            override fun onException(ex: Exception?) {
                unFavoriteListener?.onUnFavoriteException(ex)
            }
        })
    }

}
