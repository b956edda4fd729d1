/*
 * Wraps ADA service calls for room reservation search and forwards each result or error to the
 * listener passed to the constructor. The building request is started on the caller's thread. The
 * room search is started on AsyncTask's background executor. Neither path switches back to the
 * main thread, so listener methods run on whatever thread the service calls back on.
 */
package gable.sto.adaarchitecture.ui.services.room_reservation.search

import android.content.Context
import android.os.AsyncTask
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADABuildingListener
import gable.sto.adacore.callback.ADAMeetingRoomListener
import gable.sto.adacore.db.ADABuilding
import gable.sto.adacore.db.ADAMeetingRoom
import java.util.Date

class RoomReservationSearchPresenter(ctx: Context, lif: RoomReservationSearchListener) {
    var context: Context? = ctx
    var ada: ADA? = null
    var detailListener: RoomReservationSearchListener? = null

    init {
        // context was just set from the non-null ctx, so the !! cannot fail here.
        val mLanguage = LanguageHelper.getApplicationLanguage(context!!)
        ada = ADA(context, mLanguage)
        detailListener = lif
    }

    fun getReservationBuilding(){
        ada?.service?.getReservationBuilding(object : ADABuildingListener {
            override fun onSuccess(list: List<ADABuilding>) {
                detailListener?.onBuildingReservation(list)
            }

            override fun onException(ex: Exception) {
                // Both requests report failures through this one method, so the listener cannot
                // tell which request failed.
                detailListener?.onRoomReservationSearchException(ex)
            }
        })
    }

    fun searchReservationRoom(startDate: Date, endDate: Date, building: List<ADABuilding>, checkReserved: Boolean){
        // The static AsyncTask.execute uses the default serial executor, so repeated searches run
        // one after another in call order.
        AsyncTask.execute {
            ada?.service?.searchReservationRoom(startDate, endDate, building, checkReserved, object : ADAMeetingRoomListener {
                override fun onSuccess(emptyRooms: List<ADAMeetingRoom>, busyRooms: List<ADAMeetingRoom>) {
                    // A listener that updates views must post to the UI thread itself.
                    detailListener?.onSearchReservationRoom(emptyRooms, busyRooms)
                }

                override fun onException(ex: Exception) {
                    detailListener?.onRoomReservationSearchException(ex)
                }
            })
        }

    }
}
