/*
 * Filters debug output through a global switch and a tag allow-list. Accepted messages are printed
 * from a background coroutine scope, and a mutex keeps whole messages from interleaving.
 */
package com.mibenia.composetemplate.utility

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class Print {
  companion object {
    val allowPrints = true // general
    val allowedTags = listOf(
      DebugTags.SUBJOURNEY,
      DebugTags.WRITE_COMMENT,
      DebugTags.JOURNEY_COMPLETIONS,
      DebugTags.GOOGLE_AUTH,
      DebugTags.Auth,
    )

    internal val printMutex = Mutex()
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Default + job)

    fun safePrint(message: Any?, debugTags: List<DebugTags>) {
      if (!allowPrints) return

      // The message passes if any of its tags is allowed, so an empty tag list never prints.
      if (allowedTags.any { debugTags.contains(it) }) {
        // Each print is launched asynchronously, so output order may differ from call order.
        scope.launch {
          printMutex.withLock {
            println("#SAFEPRINT for tags(${debugTags.joinToString(", ")})\nmessage: $message\n****************\n\n")
          }
        }
      }
    }
  }

  enum class DebugTags {
    SUBJOURNEY,
    WRITE_POST,
    WRITE_COMMENT,
    JOURNEY_COMPLETIONS,
    GOOGLE_AUTH,
    Auth,
  }
}
