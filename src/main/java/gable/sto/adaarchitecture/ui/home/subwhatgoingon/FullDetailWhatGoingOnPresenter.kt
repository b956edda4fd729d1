/*
 * Loads the details of one news item through the ADA service and relays them to a
 * FullDetailWhatGoingOnListener. The constructor creates ADA with the app language, and getDetail
 * then forwards both cached and success results to onDetailWhatGoingOn, so the listener may be
 * called twice. Errors go to onExceptionDetailWhatGoingOn.
 */
package gable.sto.adaarchitecture.ui.home.subwhatgoingon

import android.content.Context

import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADANewsfeedDetailListener
import gable.sto.adacore.db.ADANewsfeed
import gable.sto.adacore.db.ADANewsfeedDetail

class  FullDetailWhatGoingOnPresenter(ctx: Context, lif: FullDetailWhatGoingOnListener) {
    var context: Context? = ctx

    var ada: ADA? = null

    var detailListener: FullDetailWhatGoingOnListener? = lif


    init {
        ada = ADA(ctx, LanguageHelper.getApplicationLanguage(context!!))
    }

    /**
     * detail must be non-null. No thread switch happens here, so the listener runs on whatever
     * thread the service callback uses.
     */
    fun getDetail(detail: ADANewsfeed?) {

        ada?.service?.getNewsfeedDetail(detail!!, object : ADANewsfeedDetailListener {

            override fun onCache(list: List<ADANewsfeedDetail>?) {
                detailListener?.onDetailWhatGoingOn(list)
            }

            override fun onSuccess(list: List<ADANewsfeedDetail>?) {
                detailListener?.onDetailWhatGoingOn(list)

            }

            override fun onException(ex: Exception?) {
                detailListener?.onExceptionDetailWhatGoingOn(ex)
            }
        })

    }
}
