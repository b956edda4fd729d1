/*
 * Shows the web page named by the "url" intent extra in a WebView and gives that page a JavaScript
 * bridge, ADANative, which can close the screen or read the user's profile as JSON. onCreate
 * builds an ADA with the app language and fetches personal data on a background thread into the
 * user field, which the bridge reads later. Links on the starting host stay in the WebView, links
 * to other hosts go to an external app, and the window title follows the page title.
 */
package gable.sto.adaarchitecture.ui.services

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAPersonalDataListener
import gable.sto.adacore.db.ADAContactUser

import org.json.JSONObject

class WebViewActivity : AppCompatActivity() {
    /**
     * Set by the background personal-data callback and null until that callback succeeds, so the
     * bridge can read it before any data arrives.
     */
    var user: ADAContactUser? = null
    private var ada: ADA? = null
    private var javaScriptInterface: JavaScriptInterface? = null
    /**
     * Name that page scripts use for the bridge, for example ADANative.closeWebView().
     */
    private val javaScriptObj = "ADANative"

    /**
     * The WebView calls these methods on its own background thread, not on the main thread.
     */
    inner class JavaScriptInterface() {

        @JavascriptInterface
        fun closeWebView() {
            // Switches to the UI thread because back handling touches the activity and its views.
            runOnUiThread {
                onBackPressed()
            }
        }

        @JavascriptInterface
        fun closeDialog() {
            runOnUiThread {
                onBackPressed()
            }
        }

        @JavascriptInterface
        fun getADAUserInfo() : String {
            val obj = JSONObject()
            if (null != user){
                obj.put("userID", user?.userID)
                obj.put("userGroup", user?.userGroup)
                if(LanguageHelper.isThaiLanguage(applicationContext)){
                    obj.put("name", "${user?.firstNameTH} ${user?.lastNameTH}")
                } else {
                    obj.put("name", "${user?.firstNameEN} ${user?.lastNameEN}")
                }
                obj.put("email", user?.email)
                obj.put("userImage", user?.userImage)
            }
            return obj.toString()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        val context = applicationContext
        val applicationLanguage = LanguageHelper.getApplicationLanguage(context)
        // Uses the application context and current language, and must exist before the fetch below
        // reads its service.
        ada = ADA(context, applicationLanguage)

        // onSuccess stores the user from the worker thread, and onException leaves user as it was.
        AsyncTask.execute {
            ada?.service?.getPersonalData(object : ADAPersonalDataListener{
                override fun onSuccess(user: ADAContactUser?) {
                    this@WebViewActivity.user = user
                }
                override fun onException(ex: java.lang.Exception?) {

                }

            })
        }

        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.webView).settings.databaseEnabled = true
        findViewById<WebView>(R.id.webView).settings.allowFileAccess = true
        findViewById<WebView>(R.id.webView).settings.allowContentAccess = true
        findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webView)
            .settings.loadsImagesAutomatically = true
        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        // This later assignment replaces the true set above, so zoom controls end up off.
        findViewById<WebView>(R.id.webView).settings.builtInZoomControls = false
        findViewById<WebView>(R.id.webView).settings.allowFileAccessFromFileURLs = false
        findViewById<WebView>(R.id.webView).settings.allowFileAccess = true
        findViewById<WebView>(R.id.webView).settings.allowUniversalAccessFromFileURLs = false
        findViewById<WebView>(R.id.webView).settings.pluginState = WebSettings.PluginState.ON
        findViewById<WebView>(R.id.webView).settings.setSupportMultipleWindows(true)

        // Kept as the reference host for deciding which links stay in the WebView.
        val urlString = intent.getStringExtra("url")
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                request?.url?.let{
                    Log.d("ADALog", "${it.toString()}")
                }
                // Same-host links stay in the WebView, others open externally
                urlString?.let {
                    val requestHost = request?.url?.host
                    if (requestHost != null && requestHost.equals(Uri.parse(it).host, ignoreCase = true)) {
                        view?.loadUrl(request?.url.toString())
                    } else {
                        val browserIntent = Intent(Intent.ACTION_VIEW, request?.url)
                        startActivity(browserIntent)
                    }
                }
                // Returning true cancels the WebView's own navigation every time. Same-host links
                // load only through the loadUrl above, and with no url extra neither branch runs,
                // so the link is dropped.
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Defines a global targetName of 'sender' in every finished page for page scripts
                // to read.
                view?.evaluateJavascript(
                    "var targetName = 'sender';",
                    null
                )
            }
        }

        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient(){
            override fun onReceivedTitle(view: WebView?, title: String?) {
                window.setTitle(title)
            }
        }

        intent.getStringExtra("url")?.let {
            Log.d("ADALog", "${it}")
        }

        intent.getStringExtra("url")?.let {
            findViewById<WebView>(R.id.webView).loadUrl(it)
        }

        // Registers a new bridge instance under javaScriptObj for page scripts.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(JavaScriptInterface(), javaScriptObj)
    }
}
