/*
 * Loads the default skeleton in the background as soon as this singleton is first used, and
 * publishes its view model as Compose state so UI that reads it recomposes once loading succeeds.
 * The fetch runs on the IO dispatcher inside viewModelScope, stores the model in defaultSkeleton,
 * then sets the state from that model's cached view model, and tries again when an attempt fails.
 */
package com.mibenia.composetemplate.model.Notion.Page.Skeleton.ViewModel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.Notion.Page.Skeleton.SkeletonModel
import com.mibenia.composetemplate.model.Notion.Page.Skeleton.getDefault
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * As an object there is one instance, so its init starts the fetch only once per process.
 */
object DefaultSkeletonProvider : ViewModel() {

    var defaultSkeleton: SkeletonModel? = null
        private set

    private val _defaultSkeletonViewModel = mutableStateOf<SkeletonViewModel?>(null)
    val defaultSkeletonViewModel: State<SkeletonViewModel?> = _defaultSkeletonViewModel

    init {
        fetchSkeleton()
    }

    private fun fetchSkeleton() {
        viewModelScope.launch {
            // Attempts follow each other at once, with no wait between them.
            val maxRetries = 3
            var attempt = 0
            var lastException: Exception? = null

            // Makes up to three attempts. getDefault turns fetch errors into null, so a null result
            // counts as a failed attempt.
            while (attempt < maxRetries) {
                try {
                    withContext(Dispatchers.IO) {
                        // The throw sends a null result to the catch before defaultSkeleton or the
                        // state is changed.
                        defaultSkeleton = SkeletonModel.getDefault() ?: throw IllegalStateException("No default skeleton")
                        _defaultSkeletonViewModel.value =
                            defaultSkeleton?.viewModel()
                        System.out.println("got default skeleton "+defaultSkeleton?.minPostsForReview)
                    }
                    // Reached after an attempt that found the skeleton.
                    break
                } catch (e: Exception) {
                    lastException = e
                    attempt++
                    if (attempt >= maxRetries) {
                        // After the third failure only this message is printed; defaultSkeleton
                        // and the state keep their earlier values, which are null at start.
                        System.out.println("Error initializing defaultSkeleton after $attempt attempts: ${lastException.message}")
                    }
                }
            }
        }
    }
}
