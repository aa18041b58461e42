package app.timeout

import java.util.Timer
import java.util.TimerTask

object TimerScheduler {
    fun scheduleRepeating(l: Long, onFinishTrigger: () -> Unit): Timer {
        // Non-daemon timer thread, so it alone keeps the JVM alive. l is both the first delay and
        // the repeat period.
        val t = Timer(false)
        t.schedule(RepeatTask(onFinishTrigger),l,l)
        return t
    }

    class RepeatTask(private val onFinishTrigger: () -> Unit) : TimerTask() {
        override fun run() {
            onFinishTrigger.invoke()
        }
    }
}
