/*
 * Builds a PendingIntent that opens MainActivity with a view URI made from a fixed base URL plus
 * the item's deep link, wrapped in a back stack of MainActivity's declared parents.
 */
package com.mibenia.composetemplate.Services.PushNotifications

import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.mibenia.composetemplate.MainActivity
import com.mibenia.composetemplate.model.Post.DeepLinkable

class PushNotificationHandler(val context: Context) {

    companion object {
        val shared = this
    }

    fun createPendingIntent(data: DeepLinkable): PendingIntent? {
        val resultPendingIntent: PendingIntent?
        val intents = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/" + data.deepLink()), context, MainActivity::class.java)
        val stackBuilder = TaskStackBuilder.create(context)
        // Adds MainActivity's declared parent activities ahead of it, so Back walks up through
        // them instead of leaving the app.
        stackBuilder.addNextIntentWithParentStack(intents)
        // FLAG_IMMUTABLE stops receivers from altering the intent, which newer Android versions
        // require a PendingIntent to declare.
        resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        return resultPendingIntent
    }
}
