package com.mibenia.composetemplate.model.Notion

import com.mibenia.composetemplate.R
import com.parse.Parse
import org.jraf.klibnotion.client.NotionClient

/** The Notion client, built on first use from the settings notion_token and notion_base_url. */
object Notion {
    val shared: NotionClient by lazy {
        val context = Parse.getApplicationContext()
        NotionClient(context.getString(R.string.notion_token), context.getString(R.string.notion_base_url))
    }
}
