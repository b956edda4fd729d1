/*
 * Shows a titleless dialog-style screen for a notification passed as JSON in the "data" extra,
 * parsed by Gson according to the "messageType" extra. An "inbox" type becomes an ADAInbox, and a
 * "message" type becomes an ADAChatMessage with its title taken from the "title" extra. Cancel
 * just closes the screen. Confirm stores the type and the raw JSON in ADAApplication.schemeType
 * and messageJSON. For a chat message with a chat fragment already open, confirm instead asks that
 * fragment's web view to load the room. The screen closes at once when the extras or "data" are
 * missing.
 */
package gable.sto.adaarchitecture.utils

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson

import gable.sto.adaarchitecture.R
import gable.sto.adacore.db.ADAChatMessage
import gable.sto.adacore.db.ADAInbox

import org.json.JSONObject

class DialogBoxActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_dialog_box)
        // Touching outside does not dismiss the dialog, so only the two buttons close it.
        setFinishOnTouchOutside(false)


        intent.extras?.let { bundle ->
            bundle.getString("data")?.let { data ->
                if (bundle.getString("messageType") == "inbox") {
                    val messageData = Gson().fromJson(data, ADAInbox::class.java)
                    findViewById<TextView>(R.id.tvTitle).text = messageData.title
                    findViewById<TextView>(R.id.tvDetail).text = messageData.message
                    findViewById<TextView>(R.id.tvCancel).setOnClickListener { finish() }
                    findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
                        ADAApplication.schemeType = bundle.getString("messageType")
                        ADAApplication.messageJSON = data
                        finish()
                    }
                } else if (bundle.getString("messageType") == "message") {
                    val messageData = Gson().fromJson(data, ADAChatMessage::class.java)
                    findViewById<TextView>(R.id.tvTitle).text = bundle.getString("title")
                    findViewById<TextView>(R.id.tvDetail).text = messageData.message
                    findViewById<TextView>(R.id.tvCancel).setOnClickListener { finish() }
                    findViewById<TextView>(R.id.tvConfirm).setOnClickListener {

                        // An open chat screen loads the room directly; otherwise the message is kept for later
                        ADAApplication.activeChatFragment?.let {
                            // Posted to the main looper, where WebView calls run; the script
                            // executes after the current click finishes.
                            Handler(Looper.getMainLooper()).post {
                                val roomId = messageData.roomID
                                // For example, roomID 42 gives ADA.loadChatRoom(42), and roomID ab
                                // gives ADA.loadChatRoom("ab").
                                val scriptToExecute = "ADA.loadChatRoom(" + scriptArgument(roomId) + ")"
                                it.webView?.evaluateJavascript(scriptToExecute, null)
                            }
                        } ?: kotlin.run {
                            ADAApplication.schemeType = bundle.getString("messageType")
                            ADAApplication.messageJSON = data
                        }
                        finish()
                    }
                }
            } ?: kotlin.run {
                finish()
            }
        } ?: run {
            finish()
        }


    }

    /**
     * Numeric text passes through unquoted; other text is JSON-quoted, so quotes or backslashes
     * inside it stay inside the string literal; null becomes the literal null.
     */
    private fun scriptArgument(value: Any?): String {
        val text = value?.toString() ?: return "null"
        return if (text.toLongOrNull() != null) text else JSONObject.quote(text)
    }
}
