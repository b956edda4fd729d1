/*
 * Callback contract through which UserAgreementPresenter hands over the agreement or a failure.
 */
package gable.sto.adaarchitecture.ui.userAgreemant

import gable.sto.adacore.db.ADAUserAgreement

interface UserAgreementListener {
    fun onGetUserAgreement(userAgreement: ADAUserAgreement?)
    fun onException(exception: Exception?)
}
