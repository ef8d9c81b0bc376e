/*
 * Always prints the message at once, then passes it to the tag-gated safePrint.
 */
package com.mibenia.composetemplate.utility

fun SafePrint(
  message: Any?,
  debugTags: List<Print.DebugTags> = listOf()
) {
  println(message)
  Print.safePrint(message, debugTags)
}
