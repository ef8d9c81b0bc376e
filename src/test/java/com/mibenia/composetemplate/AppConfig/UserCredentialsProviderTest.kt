/*
 * Checks UserCredentialsProvider.shared.getUserCredentials on a Robolectric application twice:
 * first with no provider registered, then after OlderAppCredentialsProvider is registered under
 * the older app's authority and one credentials row is inserted.
 */
package com.mibenia.composetemplate.AppConfig

import android.content.ContentValues
import android.net.Uri
import localstandin.olderapp.OlderAppCredentialsProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start reads the older app's saved sign-in through its provider; without that app it gets nothing. */
@RunWith(RobolectricTestRunner::class)
class UserCredentialsProviderTest {

    @Test
    fun readsSavedCredentialsFromTheOlderAppsProvider() {
        val context = RuntimeEnvironment.getApplication()
        // With nothing registered under the authority the call returns three nulls rather than
        // throwing.
        assertEquals(Triple(null, null, null), UserCredentialsProvider.shared.getUserCredentials(context))

        // This has to be the authority that UserCredentialsProvider queries; under any other
        // authority the second read would still return nulls.
        val authority = "com.sidekick.app.sobersidekick.provider"
        Robolectric.setupContentProvider(OlderAppCredentialsProvider::class.java, authority)
        context.contentResolver.insert(Uri.parse("content://$authority/user_credentials"), ContentValues().apply {
            put("username", "sam"); put("password", "pw-123"); put("email", "sam@example.com")
        })

        // The Triple's order is username, email, password, which differs from the insert's order
        // of username, password, email.
        assertEquals(Triple("sam", "sam@example.com", "pw-123"), UserCredentialsProvider.shared.getUserCredentials(context))
    }
}
