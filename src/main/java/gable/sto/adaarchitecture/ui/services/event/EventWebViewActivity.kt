/*
 * Shows an event web page for the logged-in user, with a JavaScript bridge for QR scanning. On
 * create, a background thread finds the client code whose code equals the user's group. It appends
 * an adminEmail parameter built from the user's usid and that code's domain, then loads the page
 * on the UI thread. The page calls openCamera through the bridge, which starts a ZXing scan.
 * onActivityResult sends the scanned text back to the page, or closes the activity when there is
 * no result. javaScriptInterface is only assigned once the page is set up, so a scan result
 * depends on that order.
 */
package gable.sto.adaarchitecture.ui.services.event

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.services.qrcode.QRCodeScanner
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAClientCodeListener
import gable.sto.adacore.db.ADAClientCode
import org.json.JSONObject

class EventWebViewActivity : AppCompatActivity() {

    lateinit var javaScriptInterface: JavaScriptInterface
    /**
     * Name under which the bridge object is exposed to the page's JavaScript.
     */
    val javaScriptObj = "ADANative"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_web_view)

        AsyncTask.execute {
            val user = ADA(this).isUserLogin()
            ADA(this).service.getAllClientCode(object : ADAClientCodeListener{
                override fun onSuccess(list: MutableList<ADAClientCode>?) {
                    // The first code equal to the user's group wins; if none matches, the activity
                    // is closed.
                    val clientCode = list?.firstOrNull { it.code == user.userGroup }
                    if(clientCode != null){
                        val url = intent.extras?.getString("url") + "&adminEmail=${user.usid}@${clientCode.domain}"
                        runOnUiThread {
                            if(user != null){
                                javaScriptInterface = JavaScriptInterface()
                                findViewById<WebView>(R.id.webview).let {
                                    it.webViewClient = MyWebViewClient()
                                    it.settings.javaScriptEnabled = true
                                    it.settings.domStorageEnabled = true
                                    // The bridge is registered before loadUrl so that ADANative
                                    // exists when the page's scripts run.
                                    it.addJavascriptInterface(javaScriptInterface, javaScriptObj);
                                    it.loadUrl(url)
                                }
                            } else{
                                onBackPressed()
                            }
                        }
                    } else{
                        onBackPressed()
                    }
                }

                override fun onException(ex: Exception?) {
                    ex?.printStackTrace()
                }

            })
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // parseActivityResult returns null for request codes that IntentIntegrator did not start,
        // and that case also closes the activity.
        val result: IntentResult? =
            IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            // Null contents means the scan ended without a code, for example when it was
            // cancelled.
            if (result.contents == null) {
                onBackPressed()
            } else {
                val str = result.contents
                javaScriptInterface.sendDataToWebView(str)
            }
        } else {
            onBackPressed()
        }
    }

    /**
     * Every navigation is loaded into the same WebView; returning true stops the default handling
     * of the URL.
     */
    class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if(url != null && view != null){
                view.loadUrl(url)
            }
            return true
        }
    }

    inner class JavaScriptInterface{
        /**
         * Callable from page script; it launches the scan with QRCodeScanner as the capture screen
         * and "admin" set to false, and the result returns through onActivityResult.
         */
        @JavascriptInterface
        fun openCamera() {
            IntentIntegrator(this@EventWebViewActivity)
                .setCaptureActivity(QRCodeScanner::class.java)
                .addExtra("admin",false)
                .initiateScan()
        }

        /**
         * Not annotated, so the page cannot call it; it runs the page's getScanCode with the
         * quoted text, so a"b becomes getScanCode("a\"b").
         */
        fun sendDataToWebView(text: String) {
            // scanned text is passed as an escaped JS string literal
            findViewById<WebView>(R.id.webview).evaluateJavascript("getScanCode(${JSONObject.quote(text)})", null)
        }
    }
}
