/*
 * Groups journey completions, posts and a nullable sober date into one immutable value.
 */
package com.mibenia.composetemplate.view.ui.Notion.Journey

import com.mibenia.composetemplate.model.JourneyCompletion.JourneyCompletion
import com.mibenia.composetemplate.model.Post.Post

import java.util.Date

data class JourneyCompletionResult(
    val completions: List<JourneyCompletion>,
    val posts: List<Post>,
    val soberDate: Date?
)
