/*
 * Wraps an ADA instance built from the context and the app language, and passes its asynchronous
 * service results on to a LoginListener. Login is two chained calls: the domain is first resolved
 * to a client code, and loginWithUser runs only when that code is non-null. Every failure,
 * including a null client code, goes to onException. If ada or its service is null, the calls do
 * nothing and the listener hears nothing.
 */
package gable.sto.adaarchitecture.ui.login

import android.content.Context
import android.util.Log

import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAClientCodeListener
import gable.sto.adacore.callback.ADAUserGroupListener
import gable.sto.adacore.callback.ADAUserListener
import gable.sto.adacore.db.ADAClientCode
import gable.sto.adacore.db.ADAUser

import java.util.Locale

class LoginPresenter {

    var loginListener : LoginListener? = null
    var context: Context? = null
    var ada: ADA? = null

    constructor(ctx : Context, lif : LoginListener) {
        this.context = ctx
        this.ada = ADA(ctx, LanguageHelper.getApplicationLanguage(ctx))
        this.loginListener = lif
    }

    fun getClientCode(){
        ada?.service?.getAllClientCode(object: ADAClientCodeListener{
            override fun onSuccess(list: List<ADAClientCode>) {
                loginListener?.onClientCode(list)
            }

            override fun onException(exception: Exception) {
                loginListener?.onException(exception)
            }
        })
    }

    fun getLogin(username: String, password: String, domain: String){
        ada?.service?.getClientWithUser(domain, object: ADAUserGroupListener {
            override fun onSuccess(clientCode: String?) {

                Log.d("POM","clientCode: " +clientCode)
                if(clientCode != null) {
                    // Locale.ROOT makes the upper-casing independent of the device locale, so in a
                    // Turkish locale an 'i' still becomes a plain 'I'.
                    ada?.service?.loginWithUser(username.toUpperCase(Locale.ROOT), password, clientCode, object: ADAUserListener {

                        override fun onSuccess(adaUser: ADAUser) {
                            loginListener?.onLogin(adaUser)
                        }

                        override fun onException(exception: Exception) {
                            loginListener?.onException(exception)
                        }
                    })
                }else{
                    loginListener?.onException(java.lang.Exception("Invalid user domain"))
                }
            }

            override fun onException(exception: Exception) {
                loginListener?.onException(exception)
            }

        })


    }


}
