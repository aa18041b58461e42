/*
 * Provides the logout button, which opens the logout page in a browser or a WebView depending on
 * openMode. The constructor reads the gid styleable attributes for a colored or light layout and
 * the open mode, and onInterceptTouchEvent routes a finger lift inside the bounds to performClick.
 */
package ru.ralveto.sdk.presentationlayer

import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.IntDef
import ru.ralveto.sdk.GidSdk
import ru.ralveto.sdk.R
import ru.ralveto.sdk.log.GidLogger

/**
 * Создаёт кнопку выхода.
 */
class GidLogoutButton : LinearLayout {
    @OpenMode
    private var openMode: Int = BROWSER

    private lateinit var view: View

    @Suppress("unused")
    fun setOpenMode(@OpenMode openMode: Int) {
        this.openMode = openMode
    }

    @Suppress("ResourceType")
    @OpenMode
    fun getOpenMode(): Int {
        return openMode
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.gid, 0, 0)
        // View creation
        val layout =
            if (a.getBoolean(R.styleable.gid_colored, true)) {
                R.layout.button_gid_logout
            } else {
                R.layout.button_gid_logout_light
            }
        view = inflate(context, layout, this)
        // configuration
        openMode = a.getInteger(R.styleable.gid_openMode, BROWSER)
        a.recycle()
    }

    override fun performClick(): Boolean {
        try {
            // Any value other than BROWSER takes the WebView branch; if no activity handles the
            // browser intent, the error is logged and the WebView intent is started instead.
            if (openMode == BROWSER) {
                context.startActivity(GidSdk.createLogoutBrowserIntent())
            } else { // WEBVIEW
                context.startActivity(GidSdk.createLogoutWebViewIntent())
            }
        } catch (e: ActivityNotFoundException) { // if no valid browser is present
            GidLogger.e(e)
            context.startActivity(GidSdk.createLogoutWebViewIntent())
        }

        return super.performClick()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_UP -> {
                with(Rect()) {
                    getHitRect(this)
                    // The event is relative to this view and the hit rect to its parent, so
                    // offsetting by left and top puts both in parent coordinates before the
                    // contains check.
                    ev.offsetLocation(left.toFloat(), top.toFloat())
                    if (contains(ev.x.toInt(), ev.y.toInt())) {
                        performClick()
                    }
                }
                // ACTION_UP is always consumed here, so child views never receive it; other
                // actions pass through.
                return true
            }
            else -> return false
        }
    }

    companion object {
        const val BROWSER = 0
        const val WEBVIEW = 1

        @IntDef(
            BROWSER,
            WEBVIEW,
        )
        @Retention(AnnotationRetention.SOURCE)
        private annotation class OpenMode
    }
}
