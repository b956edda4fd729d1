/*
 * Shows the same booking web page read-only, opened at its "#booking" anchor for the user's own
 * reservations. onCreateView builds ada and dialogHelper, enables JavaScript and DOM storage, and
 * registers the "ADANative" bridge for the page's loading dialog. It then installs a client that
 * reloads the current page instead of following any link. The URL is built from the user's id and
 * group on a background thread and loaded on the UI thread.
 */
package gable.sto.adaarchitecture.ui.room_reservation.fragment_your_reserved

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.utils.PathUtils

import kotlinx.android.synthetic.main.fragment_room_reservation_my_booking_web_view.view.*

/**
 * A simple [Fragment] subclass.
 * Use the [RoomReservationMyBookingWebViewFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class RoomReservationMyBookingWebViewFragment : Fragment() {

    // Created in onCreateView ahead of the background task that dereferences it with !!.
    private var ada: ADA? = null
    lateinit var dialogHelper:DialogHelper
    private var javaScriptInterface:JavaScriptInterface?=null
    private val javaScriptObj = "ADANative"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        ada = ADA(context,
            LanguageHelper.getApplicationLanguage(context!!)
        )
        // Assigned before the bridge can be called by the page, since dialogHelper is lateinit.
        dialogHelper = DialogHelper(context!!)

        val view:View = inflater.inflate(R.layout.fragment_room_reservation_my_booking_web_view, container, false)

        view.webView.settings.javaScriptEnabled = true
        view.webView.settings.domStorageEnabled = true
        view.webView.settings.mixedContentMode = view.overScrollMode
        view.webView.addJavascriptInterface(JavaScriptInterface(),javaScriptObj)
        // Every link request reloads the page currently shown and returns true, so the WebView
        // never leaves the booking page and tel: links get no special handling here.
        view.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                view?.reload()
                return true
            }
        }
        // isUserLogin runs on AsyncTask's shared executor; the result is posted back because
        // WebView must be used from the UI thread.
        AsyncTask.execute {
            val userLogin = ada!!.isUserLogin()
            // For usid 42 and userGroup 3 this yields BASE_URL_MS +
            // "booking/?user=42&userGroup=3&readOnly=true#booking".
            var urlMyBooking = PathUtils.BASE_URL_MS + "booking/?user=" + userLogin.usid + "&userGroup=" + userLogin.userGroup +"&readOnly=true"+"#booking"
            (view.context as MainActivity).runOnUiThread {
                // view.context must be a MainActivity or the cast throws.
                view.webView.loadUrl(urlMyBooking)
            }

        }

        return view
    }

    // These methods are invoked by page JavaScript off the UI thread, so the dialog calls go
    // through runOnUiThread on the hosting MainActivity.
    inner class JavaScriptInterface{
        @JavascriptInterface
        fun showLoading(){
            (context as MainActivity).runOnUiThread {
                dialogHelper.loadingDialog()
            }

        }

        @JavascriptInterface
        fun hideLoading(){
            (context as MainActivity).runOnUiThread {
                dialogHelper.dismissDialog()
            }
        }
    }

    // Produces an instance with an empty arguments Bundle.
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            RoomReservationMyBookingWebViewFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
