/*
 * Keeps process-wide state in a companion object: request codes, preference keys, session objects
 * such as the current user and theme, flags, and one shared WebSocket created on demand.
 * getWebSocket first makes its caller the event target, then opens the socket only if none is
 * stored. The shared listener sends open and text events to that target. When the socket closes or
 * fails, the listener clears the stored reference, so the next getWebSocket call reconnects.
 * clearSocket only drops the reference. onCreate runs at startup and applies the stored language:
 * Thai stays Thai, and any other value becomes English.
 */
package gable.sto.adaarchitecture.utils

import android.app.Application

import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.contact.subchat.WebChatFragment
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAUser
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage
import gable.sto.adacore.utils.PathUtils

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class ADAApplication : Application() {
    companion object {
        const val requestTakePicture = 901
        const val requestTakePictureFromGallery = 902
        const val requestTakeSticker = 903
        const val requestTakeVideo = 904
        const val requestSelectVideoFromGallery = 905
        const val requestTakeDocument = 906
        const val requestTakeVote = 907
        const val requestCreateGroup = 908
        const val requestPermissionGallery = 703
        const val requestPermissionCamera = 704
        const val requestGalleryPhoto = 701
        const val requestCameraPhoto = 702
        const val requestGalleryPhotoEvent = 705
        const val requestQuestionsDetail = 401
        const val requestReadInboxDetail = 801
        const val requestDeleteInboxDetail = 802
        const val requestRoomReservation = 601
        const val requestSelectMemberMeetingBooking = 602
        const val requestEditMemberMeetingBooking = 603
        const val requestMapPermission = 501
        const val requestWriteExternalStoragePermission = 502
        const val requestSelectContactResult = 550
        const val detailMaxLength = 100
        const val keyRememberMail = "remember_mail"
        const val keyPassRememberMail = "remember_mailPassword"
        const val keyUserRememberMail = "remember_mailUser"
        const val keyAutoSendMessage = "auto_send_message_chat"
        const val keyManageMessage = "manage_message_chat"
        const val keyRecentChat = "recent_chat_room"
        const val keyDeletedChatMessage = "deleted_chat_message"
        val keyQuizFilter = "key_quiz_filter"
        /**
         * Reading any lateinit property here before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var applicationTheme: ADAUserTheme
        lateinit var currentUserInfo: ADAContactUser
        var goToCalendarList: Boolean = false
        var countInboxNotify: Int = 0
        var chatUnReadMessages: Int = 0
        var webChatHost: String? = null
        var webChatToken: String? = null
        @JvmField
        var qrCodeForSearchRoom: Int = -1
        @JvmField
        var accessToken: String? = null
        var openQRCodeResult: String? = null
        @JvmField
        var qrCodeForBooking: Int = -1
        var labelQRCode: String = ""
        lateinit var currentUser: ADAUser
        var schemeType: String? = null
        var messageJSON: String? = null
        var activeChatFragment: WebChatFragment? = null
        var mainActivity: MainActivity? = null
        lateinit var userEmail: String

        var SHOW_CASE = false
        var SHOW_CASE_USER_ID = ""
        var SHOW_CASE_USER_GROUP = ""
        var SHOW_CASE_USER_NAME = "Unknown"

        private var webSocket: WebSocket? = null
        /**
         * The socket is created once and reused until clearSocket(), or until the server closes it or
         * it fails; each call replaces the single listener target, so only the latest caller
         * receives events.
         */
        fun getWebSocket(webInterface: WebSocketInterface?): WebSocket {
            // The target is set before the null check, so events from an existing socket also go
            // to this new caller.
            webSocketInterface = webInterface
            if (webSocket == null) {
                val client = OkHttpClient()
                val request = Request.Builder().url(PathUtils.URL_VOIP_WEBSOCKET).build()
                webSocket = client.newWebSocket(request, webSocketListener)
                // The executor is shut down only after the connection has been enqueued, so this
                // client takes no further calls.
                client.dispatcher().executorService().shutdown()
            }
            return webSocket!!
        }

        fun clearSocket() {
            webSocket = null
        }

        private var webSocketInterface: WebSocketInterface? = null
        /**
         * One shared listener forwards open and text messages to whichever interface was set last;
         * a socket that the server closes or that fails is dropped, so the next call reconnects;
         * other socket events are ignored.
         */
        private val webSocketListener = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                webSocketInterface?.onSocketOpen(webSocket, response)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                webSocketInterface?.onSocketMessage(webSocket, text)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // The identity check stops a late close from an older socket clearing a newer one
                // stored since.
                if (ADAApplication.webSocket === webSocket) ADAApplication.webSocket = null
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (ADAApplication.webSocket === webSocket) ADAApplication.webSocket = null
            }
        }
    }

    var mainActivity: MainActivity? = null

    override fun onCreate() {
        super.onCreate()
        // Only a stored THAI is kept; anything else, including no stored value, falls through to
        // ENGLISH.
        if (LanguageHelper.getApplicationLanguage(this) == ADALanguage.THAI) {
            LanguageHelper.setApplicationLanguage(this, ADALanguage.THAI)
        } else {
            LanguageHelper.setApplicationLanguage(this, ADALanguage.ENGLISH)
        }
    }

}
