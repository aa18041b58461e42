package app.timeout

import java.util.Timer
import java.util.TimerTask

object TimerScheduler {
    fun scheduleRepeating(periodMillis: Long, onFinishTrigger: () -> Unit): Timer {
        // Non-daemon timer thread, so it alone keeps the JVM alive. periodMillis is both the first
        // delay and the repeat period.
        val timer = Timer(false)
        timer.schedule(RepeatTask(onFinishTrigger),periodMillis,periodMillis)
        return timer
    }

    class RepeatTask(private val onFinishTrigger: () -> Unit) : TimerTask() {
        override fun run() {
            onFinishTrigger.invoke()
        }
    }
}
