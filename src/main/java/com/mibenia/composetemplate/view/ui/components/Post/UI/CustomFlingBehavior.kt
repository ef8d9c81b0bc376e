package com.mibenia.composetemplate.view.ui.components.Post.UI

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollScope

// Performs no fling; reports the scaled velocity as left over
class CustomFlingBehavior(private val multiplier:Float) :FlingBehavior {
    /**
     * The return value is the unconsumed velocity, e.g. 2000 × 0.5 = 1000 left over.
     */
    override suspend fun ScrollScope.performFling(initialVelocity: Float) = initialVelocity * multiplier
}
