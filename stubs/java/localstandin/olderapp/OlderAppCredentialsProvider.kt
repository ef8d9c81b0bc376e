// Stands in for the older app's credentials provider (authority com.sidekick.app.sobersidekick.provider, path user_credentials) that the launcher registers.
package localstandin.olderapp

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

/** Holds the one saved sign-in the older app wrote (insert) and answers it as username/password/email rows (query). */
class OlderAppCredentialsProvider : ContentProvider() {

    private var saved: ContentValues? = null

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val columns = arrayOf("username", "password", "email")
        return MatrixCursor(columns).apply { saved?.let { values -> addRow(columns.map { values.getAsString(it) }) } }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        saved = values
        return uri
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        saved = values
        return 1
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        saved = null
        return 1
    }

    override fun getType(uri: Uri) = "vnd.android.cursor.item/user_credentials"
}
