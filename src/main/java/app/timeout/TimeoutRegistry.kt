package app.timeout

import java.util.Timer
import java.util.concurrent.ConcurrentHashMap
import zf.LocalStore

class TimeoutRegistry : LocalStore {
    private var timer : Timer? = null
    private var timerId : String = ""
    private val callbacks = ConcurrentHashMap<String, () -> Unit>()

    override fun register(callerName: String, onFinish: () -> Unit) {
        // Registering the same callerName again replaces its earlier callback.
        callbacks[callerName] = onFinish
    }

    override fun startTimer(periodMillis: Long, onTick: () -> Unit) {
        // A new start replaces the running timer, whose thread would otherwise keep firing.
        timer?.cancel()
        timer = TimerScheduler.scheduleRepeating(periodMillis) {
            // timerId is set only after scheduling returns, and until then ticks skip onTick and
            // the registered callbacks.
            if(timerId != "") {
                onTick.invoke()
                invokeAll()
            }
        }
        timerId = timer.toString()
    }

    fun invokeAll() {
        for(callback in callbacks.values) {
            callback.invoke()
        }
    }
}
