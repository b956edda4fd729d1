/*
 * Handles incoming push messages: it may show a system notification built from the notification
 * payload, refreshes the chat count for chat messages, and then acts on the "message" data field
 * by starting a call screen for "voip", posting a notification through NotificationCenter when the
 * app is in the background, or opening a dialog for chat messages when it is in the foreground.
 * Foreground state is checked once at the start and used by every branch. Exceptions thrown along
 * the way are caught and logged, so a malformed payload drops the message rather than stopping the
 * service.
 */
package gable.sto.adaarchitecture.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.voip.VoipSplashActivity
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAPersonalDataListener
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.utils.NotificationCenter
import org.json.JSONObject

class MyFirebaseMessagingService: FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val checkTask = ForegroundCheckTask().isAppOnForeground(this)

        try {
            val data = remoteMessage.data
            Log.d("POM", "onMessageReceived: $data")

            val msgType: String? = data["messageType"]
            val msgTemp: String? = data["message"]
            var msgTitle: String? = null

            if (msgTemp != null) {
                try {
                    // The title is used only for the foreground chat dialog below.
                    msgTitle = JSONObject(msgTemp).getString("title")
                } catch (e: Exception) {
                    // title stays null when the message is not valid JSON
                }
            }

            if (msgType == "message") {
                // Runs on the main thread after 3000 ms; if no main activity is registered, the
                // safe call skips the update.
                Handler(Looper.getMainLooper()).postDelayed({
                    ADAApplication.mainActivity?.updateChatMessageCount(null)
                }, 3000)
            }

            if (remoteMessage.notification != null) {

                // The system notification is suppressed only for chat messages that arrive while
                // the app is in the foreground; a "message" in the foreground shows none, while a
                // "voip" type or a background "message" shows one.
                if ((!checkTask && msgType == "message") || (msgType != "message")){
                    sendNotification(remoteMessage.notification!!, data)
                }
            }

            if (remoteMessage.data.containsKey("message")) {
                val tmpMsg: String? = remoteMessage.data["message"]
                var tmpJSON: String? = remoteMessage.data["json"]
                var tmpMsgType: String? = null

                if (remoteMessage.data.containsKey("messageType")) {
                    tmpMsgType = remoteMessage.data["messageType"]
                }

                if (tmpMsgType !== null) {
                    // The message type is copied into the "json" payload as its "type" field,
                    // starting from "{}" when no json was sent; messageType "voip" with no json
                    // gives {"type":"voip"}. Invalid json throws and is logged by the outer catch.
                    tmpJSON = tmpJSON ?: "{}"

                    val obj = JSONObject(tmpJSON)
                    obj.put("type", tmpMsgType)
                    tmpJSON = obj.toString()
                }

                if (tmpMsg != null) {
                    if (tmpMsgType !== null && tmpMsgType == "voip") {
                        // The voip message must be JSON with "room_id" and a "caller" object
                        // holding "user_id" and "user_group"; a missing key throws and ends
                        // handling in the outer catch.
                        val obj = JSONObject(tmpMsg)

                        val roomID = obj.getString("room_id")
                        val caller = obj.getJSONObject("caller")

                        val userID = caller.getString("user_id")
                        val userGroup = caller.getString("user_group")
                        // Prevents the call screen from being started more than once if the
                        // listener reports success repeatedly.
                        var isCalled = false

                        val ada = ADA(this)
                        ada.service.getPersonalData(userID, userGroup, object: ADAPersonalDataListener {
                            override fun onSuccess(result: ADAContactUser?) {
                                if (result !== null && !isCalled) {
                                    val intent = Intent(this@MyFirebaseMessagingService, VoipSplashActivity::class.java)
                                    val bundle = Bundle()
                                    bundle.putString("room_id", roomID)
                                    bundle.putSerializable("user", result)
                                    intent.putExtras(bundle)
                                    // NEW_TASK is required to start an activity from a service
                                    // context.
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    startActivity(intent)
                                    isCalled = true
                                }
                            }

                            override fun onException(ex: Exception?) {
                                ex?.printStackTrace()
                            }
                        })
                        // Skips the foreground and background branches below; the call screen is
                        // opened only from the callback.
                        return
                    }

                    // In the background the message JSON must hold "title" and "body"; any failure
                    // here, including a missing messageType, is caught and only printed.
                    if (!checkTask) {
                        try {
                            val obj = JSONObject(tmpMsg)
                            val bundle = Bundle()
                            bundle.putString("json", remoteMessage.data["json"])
                            showNotification(this, obj.getString("title"), obj.getString("body"), tmpMsgType!!, bundle)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else if (tmpMsgType == "message") {
                        val intent = Intent(this, DialogBoxActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra("title", msgTitle)
                        intent.putExtra("data", tmpJSON)
                        intent.putExtra("messageType", tmpMsgType)
                        startActivity(intent)
                    }

                    return
                }

                return
            }
        } catch (ex: Exception) {
            Log.e("POM", "Error: ${ex.message}")
        }

    }

    private fun sendNotification(messageBody: RemoteMessage.Notification, data: Map<String, String>) {
        Log.d("POM", "sendNotification: $data")
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // The full data map goes to MainActivity as JSON and is also saved under "notification" in
        // shared preferences.
        intent.putExtra("data", Gson().toJson(data))
        SharedPreferencesUtil(this).saveValue("notification", Gson().toJson(data))
        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification updates the extras
        // of the same pending intent.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val priority = data["priority"]
        // Anything other than priority "high", including no priority, auto-cancels when tapped;
        // high-priority notifications stay after tapping.
        val isLowPrority = (priority != "high")

        val CHANNEL_ID = "com.gable.ada.alert"
        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(messageBody.title)
            .setContentText(messageBody.body)
            .setAutoCancel(isLowPrority)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setContentIntent(pendingIntent)
            .setContentInfo(messageBody.title)
            .setColor(Color.BLUE)
            .setLights(Color.BLUE, 1000, 300)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setDefaults(Notification.DEFAULT_ALL)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "ADANotification",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = "ADA Application Notification"
            // Configure the notification channel.
            channel.setShowBadge(true)
            channel.canShowBadge()
            channel.enableLights(true)
            channel.lightColor = Color.BLUE
            channel.enableVibration(true)
            channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500)
            // Creating a channel whose id already exists does not reset its importance or sound
            // settings, so these values take effect only when the channel is first made.
            notificationManager.createNotificationChannel(channel)
        }

        // A fixed id of 0 means each new notification replaces the one shown before it.
        notificationManager.notify(0, notificationBuilder.build())
    }

    /**
     * Hands off to NotificationCenter from the core library, passing the message type and the
     * bundle that carries the raw "json" field.
     */
    private fun showNotification(context: Context, title: String, body: String, type: String, bundle: Bundle?) {
        NotificationCenter.notification(context, title, body, type, bundle)
    }
}
