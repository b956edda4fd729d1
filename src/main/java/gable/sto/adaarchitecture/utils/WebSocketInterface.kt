/*
 * Callback contract for an OkHttp WebSocket's open event and incoming text messages.
 */
package gable.sto.adaarchitecture.utils

import okhttp3.Response
import okhttp3.WebSocket

interface WebSocketInterface {
    fun onSocketOpen(webSocket: WebSocket, response: Response)
    fun onSocketMessage(webSocket: WebSocket, text: String)
}
