/*
 * Returns null for any item, so all items share one content type.
 */
package com.mibenia.composetemplate.view.ui.Notion.Journey

import kotlin.jvm.functions.Function1

object SubJourneyPostExamplesNullContentType : Function1<Any?, Void?> {
    override fun invoke(item: Any?) = null
}
