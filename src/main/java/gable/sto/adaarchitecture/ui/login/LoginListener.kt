/*
 * Callback contract through which login results, client code lists and failures reach the caller.
 */
package gable.sto.adaarchitecture.ui.login

import gable.sto.adacore.db.ADAClientCode
import gable.sto.adacore.db.ADAUser

interface LoginListener {
    fun onLogin(user: ADAUser)
    fun onClientCode(list : List<ADAClientCode>?)
    fun onException(exception: Exception)
}
