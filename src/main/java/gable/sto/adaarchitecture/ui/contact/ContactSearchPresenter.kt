/*
 * Asks the ADA service for the main feature list and for the last contacts, and forwards both to a
 * ContactSearchListener. Feature lists, whether fresh or cached, are cut down to the entries typed
 * contact or chat. Seeing either type sets a matching flag that callers read through
 * getContactEnable and getChatEnable.
 */
package gable.sto.adaarchitecture.ui.contact

import android.content.Context
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAFeatureListener
import gable.sto.adacore.callback.ADASearchContactListener
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAFeature

class ContactSearchPresenter(context: Context, private val listener: ContactSearchListener) {

    var ada: ADA? = ADA(context, LanguageHelper.getApplicationLanguage(context))
    /**
     * The feature callbacks only ever set these flags to true, so a later list that lacks a type
     * does not clear them.
     */
    private var contactEnable: Boolean = false
    private var chatEnable: Boolean = false

    fun getContactEnable() = contactEnable

    fun setContactEnable(contactEnable: Boolean) {
        this.contactEnable = contactEnable
    }

    fun getChatEnable() = chatEnable

    fun setChatEnable(chatEnable: Boolean) {
        this.chatEnable = chatEnable
    }

    fun checkMainFeature() {
        ada?.service?.getMainFeature(object : ADAFeatureListener {

            // The type match ignores case. For example, types [contact, news, Chat] give a
            // two-item list and set both flags. A null list gives an empty list and leaves the
            // flags unchanged.
            override fun onSuccess(list: List<ADAFeature>?) {
                val features = ArrayList<ADAFeature>()

                list?.forEach { s ->
                    if (s.type.equals("contact", true)) {
                        setContactEnable(true)
                        features.add(s)
                    }
                    if (s.type.equals("chat", true)) {
                        setChatEnable(true)
                        features.add(s)
                    }
                }

                listener.onCheckFeature(features)
            }

            // Applies the same filtering as onSuccess to the cached list, so the listener may get
            // onCheckFeature once for each source.
            override fun onCache(list: List<ADAFeature>?) {
                val features = ArrayList<ADAFeature>()

                list?.forEach { s ->
                    if (s.type.equals("contact", true)) {
                        setContactEnable(true)
                        features.add(s)
                    }
                    if (s.type.equals("chat", true)) {
                        setChatEnable(true)
                        features.add(s)
                    }
                }

                listener.onCheckFeature(features)
            }

            // A null exception is dropped, and the listener gets no call for it.
            override fun onException(ex: Exception?) {
                if (ex != null) {
                    listener.onException(ex)
                }
            }
        })
    }

    fun getLastContact() {
        ada?.service?.getLastContact(object : ADASearchContactListener {

            override fun onSuccess(list: List<ADAContactUser>) {
                listener.onReceivedLastContact(list)
            }

            override fun onException(ex: Exception?) {
                if (ex != null) {
                    listener.onException(ex)
                }
            }
        })
    }

}
