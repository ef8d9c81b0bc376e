/*
 * Fetches the location from a URL read from app resources, on a new thread. It parses the JSON
 * answer into a LocationObject and hands it to a callback. The other functions build on that
 * object: one turns it into an analytics map, and one returns the cached region code or fetches
 * it.
 */
package com.mibenia.composetemplate.utility

import com.mibenia.composetemplate.R
import com.parse.Parse
import java.net.URL
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

// Extension function to convert JSONObject to Map
fun JSONObject.toMap(): Map<String, Any?> {
  // Array elements are keyed by index and then read back as values. JSONObject.NULL becomes a real
  // null, and nested objects convert recursively.
  return keys().asSequence().associateWith { key ->
    when (val value = get(key)) {
      is JSONArray -> JSONObject((0 until value.length()).associate { it.toString() to value[it] }).toMap().values.toList()
      is JSONObject -> value.toMap()
      JSONObject.NULL -> null
      else -> value
    }
  }
}

// Function to get location
fun Location.Companion.getLocation(
  callback: (LocationObject?) -> Unit
) {
  val call = OkHttpClient().newCall(
    Request.Builder()
      .url(URL(Parse.getApplicationContext().getString(R.string.ip_location_url)))
      .build()
  )

  // The callback runs on this worker thread, not on the caller's thread.
  Thread {
    var delivered = false
    try {
      call.execute().use { response ->
        println("result of getting location")
        val resvData = response.body?.string()
        println(resvData)
        // A missing body or non-JSON text throws here and ends in callback(null).
        val json = JSONObject(resvData)
        println("this is json")
        println(json)
        val locationObject = LocationObject(json)
        println("made location object")
        println(locationObject)
        // Set before the callback so that an exception thrown inside the callback does not trigger
        // a second call with null.
        delivered = true
        callback(locationObject)
      }
    } catch (e: Exception) {
      println("error getting location")
      e.printStackTrace()
      if (!delivered) callback(null)
    }
  }.start()
}

// Extension function to generate location for analytics
fun LocationObject.generateLocationForAnalytics(): Map<String, Any> {
  // Only non-null fields are added, and regionName is left out.
  val map = mutableMapOf<String, Any>()
  lat?.let { map.put("lat", it) }
  lon?.let { map.put("lon", it) }
  countryCode?.let { map.put("countryCode", it) }
  country?.let { map.put("country", it) }
  region?.let { map.put("region", it) }
  city?.let { map.put("city", it) }
  zip?.let { map.put("zip", it) }
  return map
}

// Function to get region code
fun Location.Companion.getRegionCode(
  callback: (String?) -> Unit
) {
  // A cached code is delivered synchronously on the caller's thread. Otherwise the callback runs
  // later on the worker thread.
  regionCode?.let {
    callback(it)
    return
  }

  getLocation { locationObject ->
    if (locationObject != null) {
      callback(locationObject.region)
    } else {
      callback(null)
    }
  }
}
