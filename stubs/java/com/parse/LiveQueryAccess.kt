// Stands in for parse-livequery's reach into the Parse SDK (package com.parse): server, keys, session, query state, decoding.
package com.parse

import org.json.JSONObject

internal object LiveQueryAccess {
    fun applicationId(): String = ParsePlugins.get().applicationId()
    fun clientKey(): String? = ParsePlugins.get().clientKey()

    /** The REST server URL Parse was initialized with (e.g. http://localhost:1337/parse/). */
    fun serverUrl(): String = ParseRESTCommand.server.toString()

    /** The current user's session token, or null when nobody is signed in. Blocks: call off the main thread. */
    fun sessionToken(): String? = ParseUser.getCurrentSessionToken()

    /** The query's {"className", "where", ...} as the REST API encodes it. */
    fun <T : ParseObject> queryJson(query: ParseQuery<T>): JSONObject = query.builder.build().toJSON(PointerEncoder.get())

    /** An object of [className] (its registered subclass) holding the server's JSON fields. */
    fun <T : ParseObject> decode(json: JSONObject, className: String): T = ParseObject.fromJSON(json, className, ParseDecoder.get())
}
