// Stands in for parse-livequery's ParseLiveQueryClient: Parse Server's LiveQuery WebSocket protocol over OkHttp.
package com.parse.livequery

import android.os.Handler
import android.os.Looper
import com.parse.LiveQueryAccess
import com.parse.ParseObject
import com.parse.ParseQuery
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * Connects to [url] (ws:// or wss://) with op "connect" (application id, client key, session token), then sends
 * op "subscribe" per query ({className, where}); create/enter/update/leave/delete events are decoded into objects
 * of the query's class and handed to the subscription's handlers on the main thread. If the socket drops while
 * subscriptions exist, it reconnects and subscribes them again.
 */
class ParseLiveQueryClient internal constructor(
    private val url: String,
    private val applicationId: String,
    private val clientKey: String?,
    private val sessionToken: () -> String?,
) {
    private class Entry(val handling: SubscriptionHandling<out ParseObject>, val message: JSONObject, val className: String)

    private val httpClient = OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val lock = Any()
    private val subscriptions = linkedMapOf<Int, Entry>()
    private var nextRequestId = 1
    private var socket: WebSocket? = null
    private var connected = false
    /** The session token sent with "connect", also sent with each "subscribe". */
    @Volatile private var token: String? = null

    object Factory {
        @Volatile private var client: ParseLiveQueryClient? = null

        /** The client for the server Parse was initialized with (its http(s) URL turned into ws(s)), with Parse's keys. */
        fun getClient(): ParseLiveQueryClient = client ?: synchronized(this) {
            client ?: ParseLiveQueryClient(
                LiveQueryAccess.serverUrl().replaceFirst(Regex("^http"), "ws").trimEnd('/'),
                LiveQueryAccess.applicationId(),
                LiveQueryAccess.clientKey(),
                LiveQueryAccess::sessionToken,
            ).also { client = it }
        }
    }

    fun <T : ParseObject> subscribe(query: ParseQuery<T>): SubscriptionHandling<T> {
        val state = LiveQueryAccess.queryJson(query)
        val className = query.className
        synchronized(lock) {
            val requestId = nextRequestId++
            val handling = SubscriptionHandling(query, requestId)
            val message = JSONObject()
                .put("op", "subscribe")
                .put("requestId", requestId)
                .put("query", JSONObject().put("className", className).put("where", state.optJSONObject("where") ?: JSONObject()))
            subscriptions[requestId] = Entry(handling, message, className)
            if (connected) send(message.withToken()) else connectLocked()
            return handling
        }
    }

    /** Ends every subscription made for [query]. */
    fun <T : ParseObject> unsubscribe(query: ParseQuery<T>) {
        synchronized(lock) {
            val ids = subscriptions.filterValues { it.handling.query === query }.keys
            ids.forEach { id ->
                subscriptions.remove(id)
                if (connected) send(JSONObject().put("op", "unsubscribe").put("requestId", id))
            }
        }
    }

    private fun connectLocked() {
        if (socket != null) return
        socket = httpClient.newWebSocket(Request.Builder().url(url).build(), Listener())
    }

    private fun send(message: JSONObject) {
        socket?.send(message.toString())
    }

    private fun JSONObject.withToken(): JSONObject = token?.let { JSONObject(toString()).put("sessionToken", it) } ?: this

    private inner class Listener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            val connect = JSONObject().put("op", "connect").put("applicationId", applicationId)
            clientKey?.let { connect.put("clientKey", it) }
            token = sessionToken()
            token?.let { connect.put("sessionToken", it) }
            webSocket.send(connect.toString())
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val message = JSONObject(text)
            // Only connected, the five object events and error are handled: subscribed and
            // unsubscribed replies are dropped and errors are only printed, whereas the real
            // client passes them to each subscription's handleSubscribe, handleUnsubscribe and
            // handleError callbacks, which this stub's SubscriptionHandling lacks.
            when (val op = message.optString("op")) {
                "connected" -> synchronized(lock) {
                    connected = true
                    subscriptions.values.forEach { entry -> send(entry.message.withToken()) }
                }
                "create", "enter", "update", "leave", "delete" -> {
                    val entry = synchronized(lock) { subscriptions[message.optInt("requestId")] } ?: return
                    val json = message.optJSONObject("object") ?: return
                    val obj: ParseObject = LiveQueryAccess.decode(json, json.optString("className", entry.className))
                    val event = SubscriptionHandling.Event.valueOf(op.uppercase())
                    @Suppress("UNCHECKED_CAST")
                    mainHandler.post { (entry.handling as SubscriptionHandling<ParseObject>).dispatch(event, obj) }
                }
                "error" -> println("ParseLiveQueryClient: server error ${message.optInt("code")} ${message.optString("error")}")
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = dropped(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            println("ParseLiveQueryClient: connection failed: $t")
            dropped(webSocket)
        }

        private fun dropped(webSocket: WebSocket) {
            synchronized(lock) {
                if (socket !== webSocket) return
                socket = null
                connected = false
                if (subscriptions.isNotEmpty()) mainHandler.postDelayed({ synchronized(lock) { if (subscriptions.isNotEmpty()) connectLocked() } }, RECONNECT_DELAY_MS)
            }
        }
    }

    private companion object {
        const val RECONNECT_DELAY_MS = 2000L
    }
}
