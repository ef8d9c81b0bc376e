/*
 * Serves one set of user credentials through an Android content provider, keeping it in companion
 * fields so every instance of the class shares it. Insert and update overwrite the three values,
 * delete clears them, and query returns them as a one-row cursor; each write notifies observers of
 * the URI. getUserCredentials goes the other way, reading credentials through the caller's
 * ContentResolver from a separate provider URI. Only URIs matching AUTHORITY/PATH are accepted,
 * and any other URI throws IllegalArgumentException.
 */
package com.mibenia.composetemplate.AppConfig

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class UserCredentialsProvider : ContentProvider() {

    companion object {
        const val AUTHORITY = "com.sidekick.app.sobersidekick.V2Provider"
        const val PATH = "user_credentials"
        /**
         * Built from AUTHORITY and PATH, so it is the one URI that uriMatcher accepts.
         */
        val CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY/$PATH")

        // Column names
        const val USERNAME = "username"
        const val PASSWORD = "password"
        const val EMAIL = "email"
        /**
         * A plainly constructed instance; because the cache lives in the companion, it sees the
         * same values as any other instance of this class.
         */
        val shared = UserCredentialsProvider()
        // Content URI matcher
        private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            // Code 1 is the only match, and every override switches on it and throws for NO_MATCH.
            addURI(AUTHORITY, PATH, 1)
        }

        // In-memory cache for credentials
        private var username: String? = null
        private var password: String? = null
        private var email: String? = null
    }

    // Function to read user credentials from the provider

    fun getUserCredentials(context: Context): Triple<String?, String?, String?> {
        println("getUserCredentials: Start")  // Check if the function is called

        // Locals shadow the companion cache, so the result comes only from the query below, never
        // from this provider's own fields.
        var username: String? = null
        var password: String? = null
        var email: String? = null

        try {
            // This literal URI's authority differs from AUTHORITY, so it reaches whichever
            // provider is registered under it.
            val uri = Uri.parse("content://com.sidekick.app.sobersidekick.provider/user_credentials")
            val cursor: Cursor? = context.contentResolver.query(
                uri,
                null, // Projection, null to return all columns
                null, // Selection criteria, null to return all rows
                null, // Selection arguments, null to use no arguments
                null  // Sort order, null to use the default
            )

            println("getUserCredentials: Query executed")  // Check if the query was executed

            if (cursor == null) {
                println("getUserCredentials: Cursor is null")  // Called when the cursor is null
            }

            cursor?.use {
                println("getUserCredentials: Cursor is not null")  // Called when the cursor is not null

                // Each row overwrites the previous values, so with several rows the last one wins;
                // with no rows all three stay null.
                while (it.moveToNext()) {
                    // getColumnIndexOrThrow throws if the column is absent, which jumps to the
                    // catch and keeps only the values read from earlier rows.
                    username = it.getString(it.getColumnIndexOrThrow("username"))
                    password = it.getString(it.getColumnIndexOrThrow("password"))
                    email = it.getString(it.getColumnIndexOrThrow("email"))

                    println("Retrieved username: $username")
                    println("Retrieved email: $email")
                }
            }
        } catch (e: Exception) {
            // Any failure is only printed, such as a missing provider or column, or a denied
            // query; the method then returns whatever it read so far.
            println("Error retrieving user credentials: ${e.message}")
        }

        println("getUserCredentials: End")  // Check if the function ends
        // The order is username, email, password, which differs from the column order that query
        // builds.
        return Triple(username, email, password)
    }

    /**
     * Nothing to load here, since the cache starts as null in the companion.
     */
    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return when (uriMatcher.match(uri)) {
            1 -> {
                // There is always exactly one row, even after delete, when all three cells are
                // null; projection, selection and sort order are ignored.
                val cursor = MatrixCursor(arrayOf(USERNAME, PASSWORD, EMAIL))
                cursor.addRow(arrayOf(username, password, email))
                cursor
            }
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return when (uriMatcher.match(uri)) {
            1 -> {
                // With null values the cache stays unchanged but observers are still notified; a
                // key missing from values sets that field to null.
                values?.let {
                    username = it.getAsString(USERNAME)
                    password = it.getAsString(PASSWORD)
                    email = it.getAsString(EMAIL)
                }
                context?.contentResolver?.notifyChange(uri, null)
                uri
            }
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return when (uriMatcher.match(uri)) {
            1 -> {
                values?.let {
                    username = it.getAsString(USERNAME)
                    password = it.getAsString(PASSWORD)
                    email = it.getAsString(EMAIL)
                }
                context?.contentResolver?.notifyChange(uri, null)
                // Reports one row changed whatever the values or selection.
                1
            }
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return when (uriMatcher.match(uri)) {
            1 -> {
                // Clears the whole cache at once, so a later query returns a single row of nulls.
                username = null
                password = null
                email = null
                context?.contentResolver?.notifyChange(uri, null)
                1
            }
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    override fun getType(uri: Uri): String? {
        return when (uriMatcher.match(uri)) {
            // An item MIME type, because the provider exposes a single record.
            1 -> "vnd.android.cursor.item/${AUTHORITY}.$PATH"
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }
}
