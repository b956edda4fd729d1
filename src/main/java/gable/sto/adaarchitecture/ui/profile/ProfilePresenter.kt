/*
 * Fetches the user's personal data through the ADA service on an AsyncTask worker and reports the
 * result to the ProfileListener. After a first failure it makes one further fetch, and that
 * fetch's failure is reported directly. The cnt limit stops these retries once five have happened
 * on this instance.
 */
package gable.sto.adaarchitecture.ui.profile

import android.content.Context
import android.os.AsyncTask

import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAPersonalDataListener
import gable.sto.adacore.db.ADAContactUser

class ProfilePresenter(ctx: Context, lif: ProfileListener) {

    var context: Context? = ctx
    /**
     * Built with the app language at construction, so a later language change does not reach this
     * instance.
     */
    var ada: ADA? = ADA(ctx, LanguageHelper.getApplicationLanguage(ctx))
    var detailListener: ProfileListener? = lif
    /**
     * Counts retries over the presenter's whole lifetime and is never reset. After five, later
     * first failures are reported at once.
     */
    var cnt: Int = 0

    fun getProfile() {
        AsyncTask.execute(Runnable {
            ada?.service?.getPersonalData(object: ADAPersonalDataListener {
                override fun onSuccess(user: ADAContactUser?) {
                    // Called on whatever thread the service uses, so listeners must move UI work
                    // to the main thread themselves.
                    detailListener?.onProfile(user)
                }

                override fun onException(ex: java.lang.Exception?) {
                    // Retry once more while fewer than five retries have been made
                    if (cnt < 5) {
                        cnt++
                        AsyncTask.execute(Runnable {
                            ada?.service?.getPersonalData(object: ADAPersonalDataListener {
                                override fun onSuccess(user: ADAContactUser?) {
                                    detailListener?.onProfile(user)
                                }

                                override fun onException(ex: java.lang.Exception?) {
                                    detailListener?.onProfileException(ex)
                                }
                            })
                        })
                    }else {
                        detailListener?.onProfileException(ex)
                    }
                }
            })
        })
    }

}
