/*
 * Shows one event's details and lets the user register for it. onCreate takes the event id from
 * the query string of the "url" extra and asks the ADA service for that event. When the reply
 * arrives, the screen either swaps in EventRegisterDetailFragment (when the data carries a member)
 * or fills the title, image, description and date range itself. A separate background task reads
 * the user theme and tints the views on the UI thread. The register button runs register(), which
 * makes sure a location permission is held, reads the last known location, sends the registration
 * and then picks one of three dialogs from the reply; a permission grant re-enters register().
 */
package gable.sto.adaarchitecture.ui.services.event

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.FullImageActivity
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAJSONCallback
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.PathUtils
import java.text.SimpleDateFormat
import java.util.HashMap
import org.json.JSONObject

class EventRegisterActivity : AppCompatActivity() {

    /**
     * Created in onCreate with the app language and used for both service calls, the theme and the
     * Glide image URL; every use goes through ?. so a null here skips those steps.
     */
    private var ada: ADA? = null
    /**
     * Written from the background task inside the event callback and read right after by the
     * runnable posted to the UI thread.
     */
    private var theme: ADAUserTheme? = null
    /**
     * Shared by register() and the result dialogs; the loading dialog it opens in register() is
     * closed in either service callback.
     */
    var dialogHelper: DialogHelper? = null
    /**
     * Stays null when the query has no id parameter; the value is passed unchanged to getEventByID
     * and sendEventRegister.
     */
    private var eventID:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_register)

        dialogHelper = DialogHelper(this)

        val url = intent.extras?.getString("url")!!

        // the event id comes from the query string of the passed url
        val splitQuery = url.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Only the text after the first '?' is parsed, so a query of id=42&lang=en gives id -> 42
        // and lang -> en, and eventID becomes 42.
        val params = getQueryMap(splitQuery[1])
        eventID = if(params.containsKey("id")) params["id"] else null

        ada = ADA(this, LanguageHelper.getApplicationLanguage(this@EventRegisterActivity))
        ada?.service?.getEventByID(eventID,object : ADAJSONCallback {
            override fun onSuccess(json: JSONObject?) {
                Log.d("POM",""+json)
                // The theme is read off the main thread and the view changes are posted back with
                // runOnUiThread, so this block runs alongside the event handling below and may
                // finish before or after it.
                AsyncTask.execute(Runnable {
                    theme = ada?.theme

                    if(theme != null) {

                        this@EventRegisterActivity.runOnUiThread(java.lang.Runnable{
                            // Every tinted view uses the same bgColor string from the theme.
                            findViewById<TextView>(R.id.tvDateTime).setTextColor(Color.parseColor(theme?.bgColor))
                            findViewById<TextView>(R.id.iconDate).setTextColor(Color.parseColor(theme?.bgColor))
                            findViewById<Button>(R.id.btnRegiser).setBackgroundColor(Color.parseColor(theme?.bgColor))
                            findViewById<TextView>(R.id.abTitle).setTextColor(Color.parseColor(theme?.bgColor))
                            findViewById<ImageView>(R.id.abIconLeft).setColorFilter(Color.parseColor(theme?.bgColor))
                            findViewById<TextView>(R.id.abIconRight).setTextColor(Color.parseColor(theme?.bgColor))

                            findViewById<TextView>(R.id.abIconRight).setText("Admin Mode")
                            findViewById<TextView>(R.id.abIconRight).textSize = 12f
                            findViewById<TextView>(R.id.abIconRight).setOnClickListener {
                                val intent = Intent(this@EventRegisterActivity, EventWebViewActivity::class.java)
                                intent.putExtra("url", url)
                                startActivity(intent)
                            }
                            findViewById<TextView>(R.id.abIconRight).visibility= View.GONE


                        })
                    }
                })

                // When data holds a member object, the whole data object is passed to
                // EventRegisterDetailFragment as a JSON string under "data" and the register
                // button is hidden. Because let is inline, the return then leaves onSuccess, so
                // none of the fields below are filled.
                json?.let {
                    if (it.has("data")) {
                        val obj = it.getJSONObject("data")
                        if (obj.has("member")) {
                            Log.d("POM","member")
                            val frag = EventRegisterDetailFragment.newInstance()
                            val bundle = Bundle()
                            bundle.putString("data", obj.toString())
                            frag.arguments = bundle
                            supportFragmentManager.beginTransaction().replace(R.id.container, frag).commit()
                            findViewById<Button>(R.id.btnRegiser).visibility = View.GONE
                            return
                        }
                    }
                    // Otherwise data is read again as a string and parsed; name, detail,
                    // event_image, start_date and end_date are each read with getString, which
                    // throws if the key is missing.
                    val jObj = JSONObject(it.getString("data"))

                    val name = jObj.getString("name")
                    val detail = jObj.getString("detail")

                    findViewById<TextView>(R.id.abTitle).text = name
                    findViewById<ImageView>(R.id.abIconLeft).setOnClickListener { onBackPressed() }

                    FontHelper.setFontBold(this@EventRegisterActivity, findViewById(R.id.abTitle), findViewById(R.id.btnRegiser))
                    FontHelper.setFontRegular(this@EventRegisterActivity, findViewById(R.id.abIconRight))

                    findViewById<TextView>(R.id.iconDate).text = "\uf017"
                    FontHelper.setFontAwesome(this@EventRegisterActivity, findViewById(R.id.iconDate))
                    // The same path feeds Glide (through ada.getGlideUrl) and FullImageActivity,
                    // so tapping the image opens the same file that is shown here.
                    val path = PathUtils.BASE_URL + "file?id=" + jObj.getString("event_image") + "&mediaType=event"
                    GlideApp.with(this@EventRegisterActivity).load(ada?.getGlideUrl(path)).into(findViewById<ImageView>(R.id.imageView))
                    findViewById<ImageView>(R.id.imageView).setOnClickListener {
                        val intent = Intent(this@EventRegisterActivity, FullImageActivity::class.java)
                        intent.putExtra("path", path)
                        startActivity(intent)
                    }
                    findViewById<TextView>(R.id.tvTitle).text = name
                    // The overload that takes flags exists from API 24; older devices use the
                    // one-argument form.
                    if (Build.VERSION.SDK_INT >= 24) {
                        findViewById<TextView>(R.id.tvDetail).text = Html.fromHtml(detail, Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        findViewById<TextView>(R.id.tvDetail).text = Html.fromHtml(detail)
                    }
                    // Both formatters use the default locale, so the month name in the shown range
                    // follows the device language.
                    val parser = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    val formatter = SimpleDateFormat("dd MMMM yy HH:mm")
                    val date1 = parser.parse(jObj.getString("start_date"))
                    val date2 = parser.parse(jObj.getString("end_date"))
                    val dateStr = "${formatter.format(date1)} - ${formatter.format(date2)}"
                    findViewById<TextView>(R.id.tvDateTime).text = dateStr

                    FontHelper.setFontBold(this@EventRegisterActivity, findViewById(R.id.tvTitle), findViewById(R.id.labelDetail))
                    FontHelper.setFontRegular(this@EventRegisterActivity, findViewById(R.id.tvDateTime), findViewById(R.id.tvDetail))

                    // The button gets its handler only on this path; in the member case it is
                    // hidden instead.
                    findViewById<Button>(R.id.btnRegiser).setOnClickListener {
                        register()
                    }
                }

            }

            override fun onException(ex: java.lang.Exception?) {
                ex?.printStackTrace()
            }
        })
    }

    /**
     * Splits on '&' and then on '='; the name is the text before the first '=' and the value is
     * the piece after it. A repeated key keeps its last value, so a=1&a=2 maps a to 2.
     */
    private fun getQueryMap(query: String): Map<String, String> {
        val params = query.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val map = HashMap<String, String>()
        for (param in params) {
            val name = param.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            val value = param.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
            map[name] = value
        }
        return map
    }

    private fun register() {
        // Registration goes ahead when either fine or coarse location is held; both are requested
        // only when neither is.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                501
            )
        } else {
            // Opened before the location lookup so it covers both the lookup and the network call
            // that follows.
            dialogHelper?.loadingDialog()
            var fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
            fusedLocationClient.getLastLocation().addOnCompleteListener { task ->
                // without a known last location, or when the task fails, the registration is sent
                // with 0.0 / 0.0
                val location = if (task.isSuccessful()) task.result else null
                val lat = location?.latitude ?: 0.0
                val lng = location?.longitude ?: 0.0
                // A reply with result true and registered true opens the registered dialog, result
                // true without it opens the success dialog, and a missing or false result opens
                // the error dialog. A null reply only closes the loading dialog.
                ada?.service?.sendEventRegister(eventID, lat, lng, object : ADAJSONCallback {
                    override fun onSuccess(json: JSONObject?) {
                        dialogHelper?.dismissDialog()
                        json?.let {
                            if (it.has("result") && it.getBoolean("result")) {
                                if (it.has("registered") && it.getBoolean("registered")) {
                                    registered()
                                } else {
                                    registerSuccess()
                                }
                            } else {
                                error()
                            }
                        }
                    }

                    // A failure only closes the loading dialog; no message is shown to the user.
                    override fun onException(ex: java.lang.Exception?) {
                        ex?.printStackTrace()
                        dialogHelper?.dismissDialog()
                    }
                })
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Runs whatever the request code, but only when at least one permission was granted. If the
        // user denied both location permissions, the request is not made again here.
        if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            register()
        }
    }

    /**
     * The warning has no action on confirm, so the user stays on the event screen and can tap
     * register again.
     */
    internal fun error() {
        dialogHelper?.warningDialog(
            getString(R.string.label_register),
            getString(R.string.label_cant_register_event),
            object : DialogHelper.WarningListener {
                override fun onPositive() {
                }

            }
        )
    }

    /**
     * Both buttons leave the screen through onBackPressed.
     */
    internal fun registered() {
        dialogHelper?.confirmDialog(
            getString(R.string.label_register),
            getString(R.string.label_event_registered),
            object : DialogHelper.ConfirmListener {
                override fun onPositive() {
                    this@EventRegisterActivity.onBackPressed()
                }

                override fun onNegative() {
                    this@EventRegisterActivity.onBackPressed()
                }
            })
    }

    /**
     * Same dialog flow as registered(); only the message differs.
     */
    internal fun registerSuccess() {
        dialogHelper?.confirmDialog(
            getString(R.string.label_register),
            getString(R.string.label_event_register_success),
            object : DialogHelper.ConfirmListener {
                override fun onPositive() {
                    this@EventRegisterActivity.onBackPressed()
                }

                override fun onNegative() {
                    this@EventRegisterActivity.onBackPressed()
                }
            })
    }
}
