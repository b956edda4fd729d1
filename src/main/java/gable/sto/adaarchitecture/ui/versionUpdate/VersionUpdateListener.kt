/*
 * Callback contract through which VersionUpdatePresenter delivers version-update data or a
 * failure.
 */
package gable.sto.adaarchitecture.ui.versionUpdate

import gable.sto.adacore.db.ADAVersionUpdate

interface VersionUpdateListener {
    fun onGetVersion(result: ADAVersionUpdate?)
    fun onException(exception: Exception?)
}
