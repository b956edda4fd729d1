/*
 * Services tab, showing a cover image and a list of features that can be refreshed by swiping.
 * init builds a ServicePresenter and requests features. Then, on a background thread, it creates a
 * new ADA, reads the theme, requests features again, and fetches personal data for the cover
 * image. That image is cached in SharedPreferences under "service_cover_image" so the next
 * onCreateView can show it immediately. onCheckServices stores the list, remembers the
 * roomReservation feature, and fills the recycler once the theme is loaded. onResume opens the
 * room reservation tabs when either QR counter in ADAApplication is positive.
 */
package gable.sto.adaarchitecture.ui.services

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.contact.adapter.ContactFeatureAdapter
import gable.sto.adaarchitecture.ui.room_reservation.RoomReservationTabsFragment
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adaarchitecture.utils.SharedPreferencesUtil
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAPersonalDataListener
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAFeature
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage

class ServicesFragment : Fragment(), ServiceListener, SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {

        // Refresh reruns the whole init, which makes a new presenter and sends the feature and
        // personal-data requests again; the spinner is stopped in onCheckServices.
        activity?.runOnUiThread {

            if (view != null) {
                init(view!!)
            } else {
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeService)?.let {
                    it.isRefreshing = false
                }
            }
        }

    }

    companion object {
        fun newInstance(): ServicesFragment =
            ServicesFragment()
    }

    private var dialogHelper: DialogHelper? = null

    /**
     * Set by onCheckServices and null until the first feature list arrives, so onResume does
     * nothing before then.
     */
    private var roomO365Feature : ADAFeature? = null
    /**
     * Read on a background thread in init. onCheckServices builds the adapter only when this is
     * non-null.
     */
    private var theme : ADAUserTheme? = null
    private var servicePresenter: ServicePresenter? = null

    private var featureType: List<ADAFeature>? = null

    /**
     * onCreateView creates one only if none exists, while each init replaces it.
     */
    internal var ada : ADA? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_services, container, false)

        var sharedPrefsUtil = SharedPreferencesUtil(context!!)
        // Holds the cover URL from an earlier getPersonalData call; when nothing is saved, the
        // bundled cover drawable is used.
        var imgCover = sharedPrefsUtil.getString("service_cover_image", null)
        if (imgCover != null) {

            if (ada == null) {
                ada = ADA(context)
            }

            GlideApp.with(context!!)
                .load(ada?.getGlideUrl(imgCover))
                .into(view?.findViewById<ImageView>(R.id.imageRecentCover)!!)
        } else {
            view?.findViewById<ImageView>(R.id.imageRecentCover)?.also {
                it.setImageDrawable(resources.getDrawable(R.drawable.im_service_cover))
            }

        }

        init(view)

        return view
    }

    private fun init(view: View) {

        context?.let {
            // A new presenter is built on every init. checkMainFeature is called here and again on
            // the background thread, and each call can answer from cache and from the network.
            servicePresenter = ServicePresenter(it, this)

            servicePresenter?.checkMainFeature()
        }

        // Needs an attached context.
        dialogHelper = DialogHelper(context!!)

        FontHelper.setFontRegular(context, view?.findViewById(R.id.tvLabelServiceDetail))
        FontHelper.setFontBold(context, view?.findViewById(R.id.tvAppNameService), view?.findViewById(R.id.tvLabelService), view?.findViewById(R.id.tvLabelFeatureService))

        AsyncTask.execute {

            // Needs the fragment to be attached to an activity.
            ada = ADA(activity as Context)
            theme = ada?.theme

            // This request is sent after the theme is assigned, so its results can build the
            // adapter even if the first request's results arrived before the theme.
            servicePresenter?.checkMainFeature()

            ada?.let {
                it.service?.let {


                    it.getPersonalData(object : ADAPersonalDataListener {
                        override fun onSuccess(adaContactUser: ADAContactUser?) {

                            adaContactUser?.let {

                                context?.let { ctx ->
                                    GlideApp.with(ctx)
                                        .load(ada?.getGlideUrl(it.serviceConverImage))
                                        .into(view.findViewById<ImageView>(R.id.imageRecentCover)!!)

                                    // Saved so the next onCreateView shows this image before any
                                    // network call.
                                    SharedPreferencesUtil(ctx).saveValue("service_cover_image", it.serviceConverImage)
                                }

                            }

                        }

                        override fun onException(ex: Exception?) {

                        }
                    })


                }
            }


        }

        view.findViewById<SwipeRefreshLayout>(R.id.swipeService)?.setOnRefreshListener(this)

    }

    override fun onCheckServices(feature: List<ADAFeature>) {
        // Callbacks arrive from ServicePresenter's background task, so all view work is posted to
        // the main thread. The inner runOnUiThread already runs on that thread, so it executes at
        // once.
        activity?.runOnUiThread {

            view?.findViewById<SwipeRefreshLayout>(R.id.swipeService)?.let {
                it.isRefreshing = false
            }

            featureType = feature

            // If several features have the type "roomReservation", the last one wins.
            for (ft in feature) {
                if (ft.type == "roomReservation") {
                    this.roomO365Feature = ft
                }
            }

            activity?.runOnUiThread {

                val recyclerViewService: RecyclerView? = view?.findViewById<RecyclerView>(R.id.serviceListRecyclerView)
                // When the theme has not loaded yet, this delivery does not show the list; a later
                // callback has to fill it.
                if (context != null && theme != null && featureType != null) {
                    val adapter = ContactFeatureAdapter(context!!, featureType!!, theme!!)

                    val layoutManager = LinearLayoutManager(context)
                    recyclerViewService?.layoutManager = layoutManager
                    recyclerViewService?.adapter = adapter
                }


            }
        }

    }

    override fun onResume() {
        super.onResume()
        roomO365Feature?.let {
            // The room reservation screen opens on every resume for as long as either counter
            // stays above zero. It also needs the theme to be loaded, because it is unwrapped with
            // !!.
            if(ADAApplication.qrCodeForSearchRoom > 0 || ADAApplication.qrCodeForBooking > 0){

                // In Thai the Thai feature name is used; every other language gets name.
                val name = if(LanguageHelper.getApplicationLanguage(context!!) == ADALanguage.THAI){ it.nameTH }else{ it.name }
                (context as MainActivity).addFragment(RoomReservationTabsFragment.newInstance(name, theme!!))
            }
        }
    }
}
