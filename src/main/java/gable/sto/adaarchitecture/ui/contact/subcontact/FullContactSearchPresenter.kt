/*
 * Forwards contact searches to the ADA service, set up with the app language at construction. It
 * passes each result or exception straight to the listener without filtering or changing threads.
 */
package gable.sto.adaarchitecture.ui.contact.subcontact

import android.content.Context
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADASearchContactListener
import gable.sto.adacore.db.ADAContactUser

class FullContactSearchPresenter(var context: Context?, var listener: FullContactSearchListener)
{
    var ada: ADA? = null
    init{
        // context must be non-null; context!! throws otherwise.
        ada = ADA(context, LanguageHelper.getApplicationLanguage(context!!))
    }
    fun searchContact(keyword: String){
        ada?.service?.searchContactWithKeyword(keyword, object : ADASearchContactListener {
            override fun onSuccess(list: MutableList<ADAContactUser>?) {
                listener.onSearchSuccess(list)
            }

            override fun onException(ex: Exception?) {
                listener.onException(ex)
            }
        })
    }
}
