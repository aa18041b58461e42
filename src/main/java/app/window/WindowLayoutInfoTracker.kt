/*
 * Wraps a WindowTracker, returning its flow unchanged and letting callers subscribe with an
 * executor and consumer through Helper instead. Removal takes only the consumer, so callers must
 * keep the consumer they registered.
 */
package app.window

import android.app.Activity
import stream.Flow
import util.Helper
import layout.WindowInfo
import layout.WindowTracker
import java.util.concurrent.Executor
import function.Consumer

internal class WindowLayoutInfoTracker(
    private val tracker: WindowTracker,
    private val helper: Helper,
) : WindowTracker {
    /**
     * Supplies a new Helper when only a tracker is given.
     */
    public constructor(tracker: WindowTracker) : this(tracker, Helper())

    override fun trackerFlow(activity: Activity): Flow<WindowInfo> = tracker.trackerFlow(activity)

    public fun addWindowLayoutInfoListener(
        activity: Activity,
        executor: Executor,
        consumer: Consumer<WindowInfo>,
    ) {
        // Each registration asks the wrapped tracker for a new flow.
        helper.addListener(executor, consumer, tracker.trackerFlow(activity))
    }

    public fun removeWindowLayoutInfoListener(consumer: Consumer<WindowInfo>) {
        helper.removeListener(consumer)
    }
}
