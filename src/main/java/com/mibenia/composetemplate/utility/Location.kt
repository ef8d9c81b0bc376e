package com.mibenia.composetemplate.utility

import com.mibenia.composetemplate.model.User.User

class Location {

  companion object {
    var regionCode: String? = null

    /**
     * Runs once, on first access to the companion. regionCode stays null when there is no current
     * user.
     */
    init {
      val user = User.current()
      regionCode = user?.regionCode
    }
  }
}
