// Stands in for parse-livequery's SubscriptionHandling: one subscription's event handlers.
package com.parse.livequery

import com.parse.ParseObject
import com.parse.ParseQuery

class SubscriptionHandling<T : ParseObject> internal constructor(val query: ParseQuery<T>, internal val requestId: Int) {
    /** The server's event kinds ("op" values create, enter, update, leave, delete). */
    enum class Event { CREATE, ENTER, UPDATE, LEAVE, DELETE }

    fun interface HandleEventsCallback<T : ParseObject> {
        fun onEvents(query: ParseQuery<T>, event: Event, obj: T)
    }

    private val handlers = mutableListOf<HandleEventsCallback<T>>()

    /** Calls [callback] (on the main thread) for every event of this subscription. */
    fun handleEvents(callback: HandleEventsCallback<T>): SubscriptionHandling<T> {
        synchronized(handlers) { handlers.add(callback) }
        return this
    }

    internal fun dispatch(event: Event, obj: T) {
        synchronized(handlers) { handlers.toList() }.forEach { it.onEvents(query, event, obj) }
    }
}
