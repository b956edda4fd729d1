package gable.sto.adaarchitecture.ui.messengerTracking.activity_send_document

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import gable.sto.adaarchitecture.R
import gable.sto.adacore.db.ADALocation

/**
 * Shows the map page at the "url" extra. The page hands the picked place to
 * ADANative.sendLocation(json), and the activity returns it as the "locationJsonString" extra, an
 * ADALocation whose targetName is the "fieldType" extra.
 */
class WebViewLocationActivity : AppCompatActivity() {
    private var fieldType: String? = null
    private val javaScriptObj = "ADANative"

    inner class JavaScriptInterface {

        @JavascriptInterface
        fun sendLocation(json: String) {
            val mapper = jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            val location: ADALocation = mapper.readValue(json)
            location.targetName = fieldType
            val data = Intent()
            data.putExtra("locationJsonString", mapper.writeValueAsString(location))
            runOnUiThread {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view_location)

        fieldType = intent.getStringExtra("fieldType")

        val webView = findViewById<WebView>(R.id.locationWebView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(JavaScriptInterface(), javaScriptObj)

        intent.getStringExtra("url")?.let {
            webView.loadUrl(it)
        }
    }
}
