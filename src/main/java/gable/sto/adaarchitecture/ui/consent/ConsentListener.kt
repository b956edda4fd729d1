/*
 * Callback contract for the result or exception of validating consent.
 */
package gable.sto.adaarchitecture.ui.consent

import gable.sto.adacore.db.ADAConsent

interface ConsentListener {
    fun onGetConsent(result: ADAConsent)
    fun onException(exception: Exception)
}
