package app.animation

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import kotlin.coroutines.coroutineContext

/**
 * Runs [withFrameNanos] with [onFrameNanos]; when the current coroutine context holds an
 * [InfiniteAnimationPolicy], the frame wait is handed to that policy.
 *
 * @see withFrameNanos
 */
suspend fun <R> withInfiniteAnimationFrameNanos(onFrameNanos: (Long) -> R): R {
    // With no policy, frames are awaited directly; otherwise the policy wraps the wait.
    val policy = coroutineContext[InfiniteAnimationPolicy.Key]
    return if (policy == null) {
        withFrameNanos(onFrameNanos)
    } else {
        policy.onInfiniteOperation {
            withFrameNanos(onFrameNanos)
        }
    }
}
