/*
 * Callbacks a profile fetch uses to return the user or its failure.
 */
package gable.sto.adaarchitecture.ui.profile

import gable.sto.adacore.db.ADAContactUser

interface ProfileListener {

    fun onProfile(user: ADAContactUser?)
    fun onProfileException(ex: java.lang.Exception?)
}
