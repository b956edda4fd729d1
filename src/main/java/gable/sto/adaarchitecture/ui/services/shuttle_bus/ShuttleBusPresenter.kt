/*
 * Loads shuttle-bus stations and routes through the ADA service and forwards non-null results to a
 * ShuttleBusListener. start issues two station requests, one reported through onStations and one
 * whose result is also cached in listStation. getPlace sends that cache along when fetching routes
 * for a chosen station, so it should run after onOnlyStartStations has fired.
 */
package gable.sto.adaarchitecture.ui.services.shuttle_bus

import android.content.Context

import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADABusRouteListener
import gable.sto.adacore.callback.ADABusStationListener
import gable.sto.adacore.db.ADABusRoute
import gable.sto.adacore.db.ADABusStation

class ShuttleBusPresenter(context: Context,listener: ShuttleBusListener) {
    var context:Context = context
    var listener:ShuttleBusListener = listener
    /**
     * This stays null until the second station request succeeds, and getPlace passes it on as it
     * is.
     */
    var listStation:List<ADABusStation>? = null
    var ada: ADA = ADA(context, LanguageHelper.getApplicationLanguage(context))

    fun start(){
        getBusStation()
    }

    private fun getBusStation(){

        // When ada.service is null no request is made and the listener hears nothing. Null lists
        // are ignored, and exceptions are only printed.
        ada.service?.getBusStation(false,object :ADABusStationListener{
            override fun onSuccess(list: List<ADABusStation>?) {
                if(list != null){
                    listener.onStations(list)
                }
            }

            override fun onException(ex: Exception?) {
                ex?.printStackTrace()
            }

        })

        ada.service?.getBusStation(true,object :ADABusStationListener{
            override fun onSuccess(list: List<ADABusStation>?) {
                if(list != null){
                    listStation = list
                    listener.onOnlyStartStations(list)
                }
            }

            override fun onException(ex: Exception?) {
                ex?.printStackTrace()
            }

        })
    }

    fun getPlace(station: ADABusStation){
        ada.service?.getBusPlace(station,listStation,object : ADABusRouteListener{
            override fun onSuccess(list: List<ADABusRoute>?) {
                if(list != null){
                    listener.onBusRoute(list)
                }
            }

            override fun onException(ex: Exception?) {
                ex?.printStackTrace()
            }

        })

    }
}
