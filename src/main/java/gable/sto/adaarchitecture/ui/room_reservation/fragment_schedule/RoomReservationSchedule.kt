/*
 * Shows the booking web page read-only in a WebView, opened at its "#schedule" anchor.
 * onCreateView first creates ada and dialogHelper, then turns on JavaScript and DOM storage and
 * registers a bridge named "ADANative" so page scripts can show or hide a loading dialog. The
 * client it installs sends tel: links to the phone dialer and loads every other link in the same
 * WebView. The user's id and group are read from ada on a background thread, and the URL is then
 * loaded on the UI thread.
 */
package gable.sto.adaarchitecture.ui.room_reservation.fragment_schedule

import android.annotation.SuppressLint
import android.content.Intent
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
import gable.sto.adaarchitecture.ui.room_reservation.fragment_your_reserved.RoomReservationMyBookingWebViewFragment
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.utils.PathUtils

import kotlinx.android.synthetic.main.fragment_room_reservation_schedule.view.*

/**
 * A simple [Fragment] subclass.
 * Use the [RoomReservationSchedule.newInstance] factory method to
 * create an instance of this fragment.
 */
class RoomReservationSchedule : Fragment() {

    // Assigned in onCreateView before the background task starts, which is what makes the later
    // ada!! safe to dereference.
    private var ada: ADA? = null
    lateinit var dialogHelper:DialogHelper
    private var javaScriptInterface:RoomReservationMyBookingWebViewFragment.JavaScriptInterface?=null
    // Name under which page scripts reach the bridge, e.g. ADANative.showLoading().
    private val javaScriptObj = "ADANative"
    // Compared with the string form of each URL the page tries to open.
    private val TEL_PREFIX = "tel:"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? { ada = ADA(context,
        LanguageHelper.getApplicationLanguage(context!!)
    )
        // Set before any page is loaded, so the bridge methods never see an uninitialised
        // lateinit; context!! throws if the fragment is detached.
        dialogHelper = DialogHelper(context!!)
        val view:View = inflater.inflate(R.layout.fragment_room_reservation_schedule, container, false)
        view.webView.settings.javaScriptEnabled = true
        view.webView.settings.domStorageEnabled = true
        view.webView.settings.mixedContentMode = view.overScrollMode
        // A fresh inner JavaScriptInterface is registered, so its calls reach this fragment's
        // dialogHelper and context.
        view.webView.addJavascriptInterface(JavaScriptInterface(),javaScriptObj)

        view.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Both branches return true, so the WebView never navigates by itself; a link such
                // as tel:123 opens the dialer with the number filled in without placing the call,
                // and any other URL is loaded explicitly into this view.
                return if (request?.url.toString().startsWith(TEL_PREFIX)) {

                    val intent = Intent(Intent.ACTION_DIAL).apply {
                        data = request?.url
                    }
                    startActivity(intent)
                    true
                } else {
                    view?.loadUrl(request?.url.toString())
                    true
                }
            }
        }

        // Keeps isUserLogin off the main thread; WebView calls must run on the UI thread, hence
        // the hop back through runOnUiThread.
        AsyncTask.execute {

            val userLogin = ada!!.isUserLogin()

            // With usid 42 and userGroup 3 this gives BASE_URL_MS +
            // "booking/?user=42&userGroup=3&readOnly=true#schedule"; only the hash differs from
            // the my-booking fragment's URL.
            var url = PathUtils.BASE_URL_MS + "booking/?user=" + userLogin.usid + "&userGroup=" + userLogin.userGroup +"&readOnly=true"+"#schedule"

            (view.context as MainActivity).runOnUiThread {
                // The cast throws ClassCastException if the view is not hosted by MainActivity.
                view.webView.loadUrl(url)
            }

        }


        return view
    }

    // WebView calls these methods on its own JavaScript thread, so each posts the dialog work to
    // the UI thread.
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

    // Returns a new instance whose arguments is an empty Bundle.
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            RoomReservationSchedule().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
