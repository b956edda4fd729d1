/*
 * Routes a launch request carried in the "data" extra: a URL link is stored for later use, and a
 * feature link is matched against the main feature list and shown as a fragment, with the QR code
 * screen as the fallback for scanner types. The feature case is asynchronous, so the fragment swap
 * happens in the listener callback after onCreate has returned.
 */
package gable.sto.adaarchitecture.utils

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.contact.adapter.ContactFeatureAdapter
import gable.sto.adaarchitecture.ui.services.qrcode.QRCodeActivity
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAFeatureListener
import gable.sto.adacore.db.ADAFeature
import gable.sto.adacore.db.ADAUserTheme

class HubActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hub)

        val ada = ADA(this)
        if (intent != null) {
            val openData: String? = intent.getStringExtra("data")
            val theme: ADAUserTheme? = intent.getSerializableExtra("theme") as? ADAUserTheme

            if (openData != null) {
                if (openData.contains("adamobile://?url=", ignoreCase = true)) {
                    val url: String = openData.substring(17)
                    ADAApplication.openQRCodeResult = url
                } else if (openData.contains("adamobile://?feature=", ignoreCase = true)) {
                    val featureType = openData.substring(21)
                    ada.service?.getMainFeature(object : ADAFeatureListener {
                        // Cached results are ignored; only the fresh list from onSuccess drives
                        // navigation.
                        override fun onCache(result: MutableList<ADAFeature>?) {
                        }
                        override fun onSuccess(result: MutableList<ADAFeature>?) {
                            result?.forEach { feature ->
                                if (feature.type.equals(featureType)) {
                                    if (theme != null) {
                                        val fragment = ContactFeatureAdapter.fragmentFeatureByType(this@HubActivity, feature, theme)
                                        fragment?.let {
                                            // The replace targets the container id of the fragment
                                            // already held in R.id.mainFragment, so a fragment
                                            // must be present there or the !! throws.
                                            supportFragmentManager.beginTransaction().replace(supportFragmentManager.findFragmentById(R.id.mainFragment)!!.id, it).commit()
                                        }
                                    }
                                    // Leaves onSuccess on the first type match, even when no theme
                                    // was passed, so the QR fallback below runs only when no
                                    // feature matched.
                                    return
                                }
                            }

                            if (featureType == "qrcode" || featureType == "scan_qr") {
                                val intent = Intent(applicationContext, QRCodeActivity::class.java)
                                startActivity(intent)
                            }
                        }
                        override fun onException(ex: Exception?) {
                            ex?.printStackTrace()
                        }
                    })

                }
            }
        } else {
            onBackPressed()


        }
    }
}
