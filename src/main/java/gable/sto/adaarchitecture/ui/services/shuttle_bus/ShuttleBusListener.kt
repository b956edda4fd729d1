/*
 * Callback contract through which the shuttle-bus presenter hands station and route lists to its
 * view.
 */
package gable.sto.adaarchitecture.ui.services.shuttle_bus

import gable.sto.adacore.db.ADABusRoute
import gable.sto.adacore.db.ADABusStation

interface ShuttleBusListener {
    fun onStations(list: List<ADABusStation>) // return stations
    fun onOnlyStartStations(stations: List<ADABusStation>)
    fun onBusRoute(list:List<ADABusRoute>)
}
