/*
 * Fetches the consent text through the ADA service, created in the application language, and
 * passes the outcome to the UserAgreementListener given at construction. The init block
 * dereferences context with !!, which is safe here because the constructor always sets it. Both
 * callbacks are forwarded unchanged, including null values.
 */
package gable.sto.adaarchitecture.ui.userAgreemant

import android.content.Context

import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAUserAgreementListener
import gable.sto.adacore.db.ADAUserAgreement

class UserAgreementPresenter(ctx: Context, lif: UserAgreementListener) {
    var ada: ADA? = null
    var context: Context? = ctx
    var userAgreementListener: UserAgreementListener? = null

    init {
        var applicationLanguage = LanguageHelper.getApplicationLanguage(this.context!!)
        this.ada = ADA(this.context, applicationLanguage)
        this.userAgreementListener = lif
    }

    fun getConsent(){
        // If ada or its service is null, the request is never sent and the listener never hears
        // back.
        this.ada?.service?.getConsent(object : ADAUserAgreementListener{
            override fun onSuccess(userAgreement: ADAUserAgreement?) {
                userAgreementListener?.onGetUserAgreement(userAgreement)
            }

            override fun onException(ex: Exception?) {
                userAgreementListener?.onException(ex)
            }

        })
    }
}
