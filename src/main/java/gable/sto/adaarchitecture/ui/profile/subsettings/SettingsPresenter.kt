/*
 * Fetches all versions through the ADA service and relays the outcome to a SettingsListener. The
 * constructor sets up ADA with the application language; getAllVersion then maps onSuccess to
 * onListVersion and onError to onVersionException.
 */
package gable.sto.adaarchitecture.ui.profile.subsettings

import android.content.Context

import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAVersionListener
import gable.sto.adacore.db.ADAVersion

class SettingsPresenter(ctx: Context, lif: SettingsListener) {
    var context: Context? = null
    var ada: ADA? = null
    var settingsListener: SettingsListener? = null

    init {
        context = ctx
        ada = ADA(context, LanguageHelper.getApplicationLanguage(context!!))
        settingsListener = lif
    }

    /**
     * If ada or its service is null, the request is skipped and neither listener method runs.
     */
    fun getAllVersion() {
        ada?.service?.getAllVersion(object : ADAVersionListener {
            override fun onSuccess(list: MutableList<ADAVersion>?) {
                settingsListener?.onListVersion(list)
            }

            override fun onError(ex: Exception?) {
                settingsListener?.onVersionException(ex)
            }
        })
    }
}
