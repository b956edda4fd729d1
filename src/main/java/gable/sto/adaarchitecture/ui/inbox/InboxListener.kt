/*
 * Callback contract through which InboxPresenter delivers the inbox list or a load error.
 */
package gable.sto.adaarchitecture.ui.inbox

import gable.sto.adacore.db.ADAInbox

interface InboxListener {

    fun  onInbox(response : List<ADAInbox>)
    fun onException (exception : Exception)
}
