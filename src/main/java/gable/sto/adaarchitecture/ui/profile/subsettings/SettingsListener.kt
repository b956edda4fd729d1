/*
 * Callbacks SettingsPresenter uses to deliver the version list or its error.
 */
package gable.sto.adaarchitecture.ui.profile.subsettings

import gable.sto.adacore.db.ADAVersion

interface SettingsListener {
    fun onListVersion(list: MutableList<ADAVersion>?)
    fun onVersionException(ex: Exception?)
}
