/*
 * Fetches three kinds of home-screen data through ada's service and forwards each result to the
 * HomeListener given at construction. In each callback, onCache and onSuccess go to the same
 * listener method. A listener can therefore receive a list more than once per request and cannot
 * tell cached data from fresh. Any failure goes to onException. The methods are independent and
 * can be called in any order.
 */
package gable.sto.adaarchitecture.ui.home

import android.content.Context
import android.os.AsyncTask

import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAAdsListener
import gable.sto.adacore.callback.ADAChatGroupEventListener
import gable.sto.adacore.callback.ADANewsfeedCategoryListener
import gable.sto.adacore.db.ADAAds
import gable.sto.adacore.db.ADANewsfeedCategory
import gable.sto.adacore.db.ADAChatGroupEvent
import gable.sto.adacore.utils.ADALanguage

class HomePresenter(ctx: Context, lif: HomeListener) {

    var context: Context? = ctx
    var ada: ADA?
    var homeListener: HomeListener? = lif
    init {

        // Needs a non-null context. The application language is read once here and passed to ADA
        // together with the context.
        val appLang: ADALanguage = LanguageHelper.getApplicationLanguage(context!!)
        ada = ADA(context, appLang)

    }

    // get ada advertise
    fun getAdvertise() {

        ada?.service?.getAdvertise(object : ADAAdsListener {

            override fun onCache(arrAds: List<ADAAds>) {

                homeListener?.onAdvertise(arrAds)

            }

            override fun onSuccess(arrAds: List<ADAAds>) {

                homeListener?.onAdvertise(arrAds)

            }

            override fun onException(ex: Exception) {

                homeListener?.onException(ex)

            }

        })

    }

    // bot room search
    fun getAllChatGroup() {

        // Only this request runs through AsyncTask.execute, so getBotRoom is started off the
        // caller's thread. Nothing here moves its listener calls back to the main thread.
        AsyncTask.execute {

            ada?.service?.getBotRoom(object : ADAChatGroupEventListener {

                override fun onCache(arrGroup: List<ADAChatGroupEvent>) {

                    homeListener?.onChatGroupEvent(arrGroup)

                }

                override fun onSuccess(arrGroup: List<ADAChatGroupEvent>) {

                    homeListener?.onChatGroupEvent(arrGroup)

                }

                override fun onException(ex: Exception)  {

                    homeListener?.onException(ex)

                }

            })

        }

    }

    // get news feed category
    fun getNewsFeedCategory() {

        ada?.service?.getNewsfeedCategory(object : ADANewsfeedCategoryListener {

            override fun onCache(arrCategory: List<ADANewsfeedCategory>) {

                homeListener?.onNewsFeedCategory(arrCategory)

            }

            override fun onSuccess(arrCategory: List<ADANewsfeedCategory>) {

                homeListener?.onNewsFeedCategory(arrCategory)

            }

            override fun onException(ex: Exception) {

                homeListener?.onException(ex)

            }

        })

    }

}
