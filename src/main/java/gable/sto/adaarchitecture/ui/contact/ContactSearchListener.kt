/*
 * Receives the filtered contact/chat features, the last contacts, and lookup errors.
 */
package gable.sto.adaarchitecture.ui.contact

import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAFeature

interface ContactSearchListener {
    fun onCheckFeature(list: List<ADAFeature>)
    fun onReceivedLastContact(list: List<ADAContactUser>)
    fun onException(ex: Exception)
}
