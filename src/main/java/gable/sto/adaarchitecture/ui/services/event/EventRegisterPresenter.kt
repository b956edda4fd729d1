/*
 * Fetches the user's events through the ADA service and forwards each non-null JSON reply to the
 * listener; init only triggers one fetch.
 */
package gable.sto.adaarchitecture.ui.services.event

import android.content.Context
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAJSONCallback
import org.json.JSONObject

class EventRegisterPresenter(var context: Context, var listener: EventRegisterListener) {
    var ada = ADA(context)

    fun init(){
        getEventList()
    }

    fun getEventList(){
        // If service is null, no request is made and the listener is never called.
        ada.service?.getMyEvent(object : ADAJSONCallback{
            override fun onSuccess(json: JSONObject?) {
                json?.let {
                    listener.onGetEventList(it)
                }
            }

            override fun onException(ex: Exception?) {
                ex?.printStackTrace()
            }

        })
    }
}
