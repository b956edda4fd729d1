/*
 * Fetches the detail records of one newsfeed item through an ADA instance and passes them to the
 * listener given at construction. Cached and freshly loaded lists both go to onDetailEvent, so the
 * listener cannot tell them apart. Failures go to onExceptionDetailEvent.
 */
package gable.sto.adaarchitecture.ui.home.subevent

import android.content.Context
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADANewsfeedDetailListener
import gable.sto.adacore.db.ADANewsfeed
import gable.sto.adacore.db.ADANewsfeedDetail

class FullDetailEventPresenter(ctx: Context, lif: FullDetailEventListener) {

        var context: Context? = ctx
        var ada: ADA?

        var detailListener: FullDetailEventListener? = null
        init {
                // The application language is read once here, when the ADA instance is built.
                // context!! cannot fail at this point, because context was just set from the
                // non-null ctx.
                ada = ADA(context, LanguageHelper.getApplicationLanguage(context!!))
                detailListener = lif
        }

        fun getDetail(detail: ADANewsfeed?) {
                // detail must be non-null: a null argument throws NullPointerException before any
                // request is made. If ada or its service is null, nothing is requested and no
                // callback fires.
                ada?.service?.getNewsfeedDetail(detail!!, object: ADANewsfeedDetailListener {
                        override fun onCache(list: List<ADANewsfeedDetail>) {
                                detailListener?.onDetailEvent(list)
                        }

                        override fun onSuccess(list: List<ADANewsfeedDetail>) {
                                detailListener?.onDetailEvent(list)
                        }

                        override fun onException(ex: Exception) {
                                detailListener?.onExceptionDetailEvent(ex)
                        }
                })
        }
}
