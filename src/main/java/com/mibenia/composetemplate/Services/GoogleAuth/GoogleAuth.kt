/*
 * Empty class whose companion object receives the Google sign-in extension functions.
 */
package com.mibenia.composetemplate.Services.GoogleAuth

class GoogleAuth {

    companion object

}
