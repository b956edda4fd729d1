/*
 * Receives the filtered service feature list built by ServicePresenter.
 */
package gable.sto.adaarchitecture.ui.services

import gable.sto.adacore.db.ADAFeature

interface ServiceListener {
    fun onCheckServices(feature: List<ADAFeature>)
}
