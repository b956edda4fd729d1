/*
 * Receives either the accepted consent result or the exception from accepting it.
 */
package gable.sto.adaarchitecture.ui.consent

import gable.sto.adacore.db.ADAAcceptConsent

interface AcceptListener {
    fun onGetConsent(result: ADAAcceptConsent)
    fun onException(exception: Exception)
}
