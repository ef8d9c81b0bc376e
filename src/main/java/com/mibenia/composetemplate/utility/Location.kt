/*
 * Caches a region code, taken from the current user when the Location companion is first used.
 * Also reads the IP-location answer into nullable string fields.
 */
package com.mibenia.composetemplate.utility

import com.mibenia.composetemplate.model.User.User
import org.json.JSONObject

class Location {

  companion object {
    var regionCode: String? = null

    /**
     * Runs once, on first access to the companion. With no current user, regionCode stays null.
     */
    init {
      val user = User.current()
      regionCode = user?.regionCode
    }
  }
}

/** The fields of the IP-location service's answer; a missing field is null. */
class LocationObject(json: JSONObject) {
  /**
   * optString returns an empty string for an absent key, so both absent and empty values become
   * null.
   */
  val lat: String? = json.optString("lat").ifEmpty { null }
  val lon: String? = json.optString("lon").ifEmpty { null }
  val city: String? = json.optString("city").ifEmpty { null }
  val regionName: String? = json.optString("regionName").ifEmpty { null }
  val region: String? = json.optString("region").ifEmpty { null }
  val country: String? = json.optString("country").ifEmpty { null }
  val countryCode: String? = json.optString("countryCode").ifEmpty { null }
  val zip: String? = json.optString("zip").ifEmpty { null }
}
