/*
 * Creates an ADA instance in the app's language and asks its service to validate the user's
 * consent. The ADAConsent or the exception is passed to the ConsentListener.
 */
package gable.sto.adaarchitecture.ui.consent

import android.content.Context
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAConsentListener
import gable.sto.adacore.db.ADAConsent

class ConsentPresenter(ctx: Context, lif: ConsentListener) {

    var context: Context? = ctx
    var ada: ADA? = ADA(ctx, LanguageHelper.getApplicationLanguage(ctx))
    var consentListener: ConsentListener? = lif

    fun validateConsent() {
        // When ada or its service is null, nothing is sent and no callback fires.
        ada?.service?.validateConsent(object : ADAConsentListener {
            override fun onSuccess(consent: ADAConsent) {
                consentListener?.onGetConsent(consent)
            }

            override fun onException(ex: Exception) {
                consentListener?.onException(ex)
            }
        })
    }

}
