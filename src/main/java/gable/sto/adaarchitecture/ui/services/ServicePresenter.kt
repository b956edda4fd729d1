/*
 * Builds the list of services shown to the user. It starts with two built-in entries, QR scanner
 * and event register, followed by each server feature whose type is not on a hide list. Cached and
 * fresh results both pass through success, so one checkMainFeature call can reach the listener
 * twice. The filtering runs on AsyncTask's background executor, so onCheckServices is called off
 * the main thread.
 */
package gable.sto.adaarchitecture.ui.services

import android.content.Context
import android.os.AsyncTask
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAFeatureListener
import gable.sto.adacore.db.ADAFeature

class ServicePresenter(var context: Context, var listener: ServiceListener) {

    /**
     * The ADA instance is created with the application's current language.
     */
    var ada: ADA? = ADA(context, LanguageHelper.getApplicationLanguage(context))

    fun checkMainFeature() {

        this.ada?.let {
            it.service?.getMainFeature(object : ADAFeatureListener {
                override fun onCache(feature: List<ADAFeature>?) {
                    success(feature)
                }

                override fun onSuccess(feature: List<ADAFeature>?) {
                    success(feature)
                }

                // Errors are only printed, and the listener is never called for this request.
                override fun onException(ex: Exception?) {
                    ex?.also {
                        it.printStackTrace()

                    }
                }

            })
        }

    }

    fun success(feature: List<ADAFeature>?) {

        // Feature types hidden from the service list
        var removedFeature = ArrayList<String>()
        // contains compares with equals, so a type is hidden only on an exact, case-sensitive
        // match.
        removedFeature.add("vote")
        removedFeature.add("inbox")
        removedFeature.add("news")
        removedFeature.add("contact")
        removedFeature.add("chat")
        removedFeature.add("personal")
        removedFeature.add("weather")
        removedFeature.add("company")

        // Built-in entries listed before the server features
        var nList = ArrayList<ADAFeature>()


        var ft = ADAFeature()
        ft.name = "QR Code Scanner"
        ft.nameTH = "อ่าน QR Code"
        ft.type = "qrcode"
        nList.add(ft)

        var ftEvent = ADAFeature()
        ftEvent.name = "Event Register"
        ftEvent.nameTH = "ลงทะเบียนงานกิจกรรม"
        ftEvent.type = "event"
        nList.add(ftEvent)

        AsyncTask.execute {

            this.ada?.let {
                it.isUserLogin()
            }
            // A null feature list means the listener is not called at all, so the built-in entries
            // are not delivered either.
            if (feature != null) {

                for (ft in feature) {

                    if (!removedFeature.contains(ft.type)) {
                        nList.add(ft)
                    }

                }

                listener.onCheckServices(nList)
            }
        }

    }

}
