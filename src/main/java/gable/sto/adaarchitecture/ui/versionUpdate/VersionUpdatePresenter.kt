/*
 * Fetches version-update data through the ADA service, created in the application language, and
 * passes the outcome to the VersionUpdateListener given at construction. The init block
 * dereferences context with !!, which is safe here because the constructor always sets it. Both
 * results are forwarded unchanged, including nulls.
 */
package gable.sto.adaarchitecture.ui.versionUpdate

import android.content.Context

import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAVersionUpdateListener
import gable.sto.adacore.db.ADAVersionUpdate

class VersionUpdatePresenter(ctx: Context, lif: VersionUpdateListener) {
    var ada: ADA? = null
    var context: Context? = ctx
    var versionUpdateListener: VersionUpdateListener? = null

    init {
        var applicationLanguage = LanguageHelper.getApplicationLanguage(this.context!!)
        this.ada = ADA(this.context, applicationLanguage)
        this.versionUpdateListener = lif
    }

    fun getVersionUpdate(){
        // If ada or its service is null, the request is never sent and the listener gets no
        // callback.
        this.ada?.service?.getVersionUpdate(object : ADAVersionUpdateListener{
            override fun onSuccess(versionUpdate: ADAVersionUpdate?) {
                versionUpdateListener?.onGetVersion(versionUpdate)
            }

            override fun onException(ex: Exception?) {
                versionUpdateListener?.onException(ex)
            }

        })
    }
}
