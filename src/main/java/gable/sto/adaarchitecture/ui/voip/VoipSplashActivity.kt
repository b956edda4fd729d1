/*
 * Incoming-call screen shown over the lock screen. It first makes sure the microphone permission
 * is held, then init reads the caller and room from the intent extras and listens on the
 * application's shared web socket. It also fills in the caller's name and buttons and fetches the
 * user's own data in the background. Accept hands room, caller and own data to JitsiVoipActivity.
 * Reject, a denied permission, or a session count of one or fewer closes the socket and returns to
 * MainActivity. Both paths end by finishing the whole task.
 */
package gable.sto.adaarchitecture.ui.voip

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adaarchitecture.utils.WebSocketInterface
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAPersonalDataListener
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.utils.ADALanguage

import okhttp3.Response
import okhttp3.WebSocket

import org.json.JSONObject

class VoipSplashActivity : AppCompatActivity() {

    /**
     * The caller, taken from the "user" extra; if it is missing, init closes the screen.
     */
    private var user: ADAContactUser? = null
    /**
     * Set from the getPersonalData callback and passed on as "my_info" by accept.
     */
    var myInfo: ADAContactUser? = null
    private var roomID: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These flags let the screen show over the lock screen, turn the display on and keep it
        // on. FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_voip_splash)
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
                // request the microphone permission; the result arrives in onRequestPermissionsResult
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), 100)
        } else {
            init()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Results for other request codes are ignored.
        if (requestCode == 100) {
            // If request is cancelled, the result arrays are empty.
            if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                init()
            } else {
                // Denying the microphone is treated the same as rejecting the call.
                reject()
            }
            return
        }
    }


    private fun init() {
        // Without extras nothing is set up and the screen stays blank.
        if (intent.extras != null) {
            if (intent.extras!!.containsKey("user")) {
                user = intent.extras?.getSerializable("user") as ADAContactUser
            } else {
                user = null
            }
            roomID = if (intent.extras!!.containsKey("room_id")) intent.extras?.getString("room_id") else null
            // A "Hello" text from the server is answered with {"roomName": roomID}. Any other text
            // is parsed as JSON, and a sessionCnt of 2 keeps the screen while 1 or 0 rejects. Text
            // that is not JSON is caught and only logged.
            ADAApplication.getWebSocket(object: WebSocketInterface {
                override fun onSocketMessage(webSocket: WebSocket, text: String) {
                    if (text == "Hello") {
                        val hello = JSONObject()
                        hello.put("roomName", roomID)
                        webSocket.send(hello.toString())
                    } else {
                        try {
                            val data = JSONObject(text)
                            if (data.has("sessionCnt")) {
                                if (data.getInt("sessionCnt") <= 1) {
                                    reject()
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                override fun onSocketOpen(webSocket: WebSocket, response: Response) {}
            })
            // Without a caller there is nothing to answer, so the task is finished at once.
            if (user != null) {
                val context = this@VoipSplashActivity as Context
                val fullName: String
                // English names are used only when the app language is ENGLISH; every other
                // language gets the Thai names.
                if (LanguageHelper.getApplicationLanguage(context) == ADALanguage.ENGLISH) {
                    fullName = "${user!!.firstNameEN} ${user!!.lastNameEN}"
                } else {
                    fullName = "${user!!.firstNameTH} ${user!!.lastNameTH}"
                }
                findViewById<TextView>(R.id.tvFullName).text = fullName
                val shape = GradientDrawable()
                shape.setColor(Color.RED)
                // A 250 px radius rounds a square button of up to 500 px per side into a circle.
                shape.cornerRadius = 250f
                // This code point only renders as an icon once FontHelper.setFontAwesome applies
                // the icon font below.
                findViewById<TextView>(R.id.tvReject).text = "\uf00d"
                findViewById<TextView>(R.id.tvReject).background = shape
                findViewById<TextView>(R.id.tvReject).setOnClickListener {
                    reject()
                }

                val shape2 = GradientDrawable()
                shape2.setColor(Color.parseColor("#3054dc"))
                shape2.cornerRadius = 250f
                findViewById<TextView>(R.id.tvCall).text = "\uf00c"
                findViewById<TextView>(R.id.tvCall).background = shape2
                findViewById<TextView>(R.id.tvCall).setOnClickListener {
                    accept()
                }
                FontHelper.setFontAwesome(context, findViewById(R.id.tvReject), findViewById(R.id.tvCall))
                FontHelper.setFontBold(context, findViewById(R.id.tvFullName), findViewById(R.id.tvLabel))

                // A fresh ADA instance fetches the signed-in user's data. On success it stores
                // myInfo and reveals both buttons on the UI thread. A failure is only logged and
                // leaves the buttons as they were.
                AsyncTask.execute {
                    ADA(this@VoipSplashActivity).service?.getPersonalData(object: ADAPersonalDataListener {
                        override fun onSuccess(info: ADAContactUser?) {
                            myInfo = info
                            this@VoipSplashActivity.runOnUiThread {
                                findViewById<TextView>(R.id.tvReject).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvCall).visibility = View.VISIBLE
                            }
                        }

                        override fun onException(ex: Exception?) {
                            ex?.printStackTrace()
                        }
                    })
                }


            } else {
                this.finishAffinity()
            }
        }
    }

    private fun accept() {

        // The extra keys match what the call screen reads: "room_id", "user" and "my_info".
        val intent = Intent(applicationContext, JitsiVoipActivity::class.java)
        val bundle = Bundle()
        bundle.putString("room_id", roomID)
        bundle.putSerializable("user", user)
        bundle.putSerializable("my_info", myInfo)
        intent.putExtras(bundle)
        startActivity(intent)
        // finishAffinity also closes the activities below this one in the task, so back does not
        // return here.
        this.finishAffinity()
    }

    private fun reject() {
        // getWebSocket is given a null listener here; 1000 is the WebSocket normal-closure code.
        ADAApplication.getWebSocket(null).close(1000, "Bye")
        ADAApplication.clearSocket()

        // MainActivity is started before the task is finished, so the app stays open after a
        // rejected call.
        startActivity(Intent(this@VoipSplashActivity, MainActivity::class.java))
        this@VoipSplashActivity.finishAffinity()
    }
}
