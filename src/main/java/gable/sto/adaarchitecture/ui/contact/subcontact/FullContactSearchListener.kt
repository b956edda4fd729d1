/*
 * Callback contract through which the presenter returns contact search results or failures.
 */
package gable.sto.adaarchitecture.ui.contact.subcontact

import gable.sto.adacore.db.ADAContactUser

interface FullContactSearchListener {
    fun onSearchSuccess(list: List<ADAContactUser>?)
    fun onException(ex: Exception?)
}
