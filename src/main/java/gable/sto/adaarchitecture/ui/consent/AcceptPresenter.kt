/*
 * Builds an ADA instance in the app's language and asks its service to accept consent. The
 * service's success or exception is passed on to the given AcceptListener.
 */
package gable.sto.adaarchitecture.ui.consent

import android.content.Context
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAAcceptListener
import gable.sto.adacore.db.ADAAcceptConsent

class AcceptPresenter(ctx: Context, lif: AcceptListener) {

    var context: Context? = ctx
    var ada: ADA? = ADA(ctx, LanguageHelper.getApplicationLanguage(ctx))
    var acceptListener: AcceptListener? = lif

    fun acceptConsent() {
        // If ada or its service is null, no request is sent and the listener never hears back.
        ada?.service?.acceptConsent(object : ADAAcceptListener {
            override fun onSuccess(consent: ADAAcceptConsent) {
                acceptListener?.onGetConsent(consent)
            }

            override fun onException(ex: Exception) {
                acceptListener?.onException(ex)
            }
        })
    }

}
