package com.mibenia.composetemplate.model.User

/** The sign-up fields kept for a retry and for saving the credentials on the device. */
class AuthDataFields(var username: String? = null, var email: String? = null, var phone: String? = null, var password: String? = null)
