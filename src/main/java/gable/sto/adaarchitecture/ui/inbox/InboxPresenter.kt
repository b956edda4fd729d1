/*
 * Loads the inbox for a listener. The constructor keeps the context and listener and builds an ADA
 * client in the app's language. Each getInbox call asks the service for the inbox and passes the
 * list or the exception on to the listener.
 */
package gable.sto.adaarchitecture.ui.inbox

import android.content.Context
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAInboxListener
import gable.sto.adacore.db.ADAInbox

class InboxPresenter {

    var context : Context? = null
    var inboxListener : InboxListener? = null
    var ada: ADA? = null

    constructor(ctx: Context, lif: InboxListener) {
        context = ctx
        ada = ADA(ctx, LanguageHelper.getApplicationLanguage(ctx))
        inboxListener = lif
    }

    fun getInbox() {
        ada?.service?.getInbox(object : ADAInboxListener {
            override fun onSuccess(response: MutableList<ADAInbox>?) {
                inboxListener?.onInbox(response!!)
            }

            override fun onException(ex: Exception) {
                inboxListener?.onException(ex)
            }

        })
    }
}
