/*
 * Provides the OAuth2 sign-in button, which opens the login page in a browser or a WebView
 * depending on openMode. The constructor reads the gid styleable attributes to choose a colored or
 * light layout, the open mode, compact mode and custom text. Compact mode and custom text both
 * hide the logo; when neither is set, onMeasure switches to compact mode itself if the button is
 * too narrow. onInterceptTouchEvent routes finger lifts inside the bounds to performClick.
 */
package ru.ralveto.sdk.presentationlayer

import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IntDef
import androidx.annotation.StringRes
import ru.ralveto.sdk.GidSdk
import ru.ralveto.sdk.R
import ru.ralveto.sdk.log.GidLogger

class GidLoginButton : FrameLayout {

    @OpenMode
    private var openMode = BROWSER
    private val horizontalPadding by lazy {
        resources.getDimensionPixelSize(R.dimen.gid_button_padding_horizontal)
    }

    private lateinit var view: View
    private lateinit var logo: ImageView
    private lateinit var title: TextView

    private var compactModeEnabled = false
    private var customTextEnabled = false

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
        val layout = if (a.getBoolean(R.styleable.gid_colored, true))
            R.layout.button_gid_login
        else
            R.layout.button_gid_login_light
        view = inflate(context, layout, this)
        title = view.findViewById(R.id.button_gid_login_text)
        logo = view.findViewById(R.id.button_gid_logo_image)
        // configuration
        openMode = a.getInteger(R.styleable.gid_openMode, BROWSER)
        setCompactMode(a.getBoolean(R.styleable.gid_compactMode, false))
        // getString returns null when customText is absent, which leaves automatic compact mode
        // active.
        setText(a.getString(R.styleable.gid_customText))
        view.minimumWidth = a.resources.getDimensionPixelSize(R.dimen.gid_login_button_min_width)
        a.recycle()
    }

    fun setCompactMode(value: Boolean) {
        if (compactModeEnabled == value) {
            return
        }
        compactModeEnabled = value
        logo.visibility = if (value) GONE else VISIBLE
    }

    fun setText(@StringRes resId: Int) {
        setText(resources.getText(resId).toString())
    }

    fun setText(text: String?) {
        // Any non-null text turns off the automatic compact check in onMeasure and hides the logo.
        customTextEnabled = text != null
        if (text != null) {
            title.text = text
            logo.visibility = GONE
        } else {
            setCompactMode(compactModeEnabled)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!customTextEnabled && !compactModeEnabled) {
            // inflate with this as root returns this, so view.measuredWidth is the width from the
            // previous pass and is 0 before the first one. For example, a title of 200, a logo of
            // 40 and padding of 16 need 312, so a button 300 wide turns compact. Once compact mode
            // is on, the outer check stops re-evaluation, so the button stays compact.
            setCompactMode(
                view.measuredWidth > 0
                        && view.measuredWidth < title.measuredWidth + 2 * (logo.measuredWidth + horizontalPadding)
            )
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun performClick(): Boolean {
        try {
            // Any value other than BROWSER, including unknown integers read from XML, takes the
            // WebView branch.
            if (openMode == BROWSER) {
                context.startActivity(GidSdk.createOAuth2BrowserIntent())
            } else { // WEBVIEW
                context.startActivity(GidSdk.createOAuth2WebViewIntent())
            }
        } catch (e: ActivityNotFoundException) { // if no valid browser is present
            // A missing browser is logged, and the WebView intent is started instead.
            GidLogger.e(e)
            context.startActivity(GidSdk.createOAuth2WebViewIntent())
        }
        return super.performClick()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_UP -> {
                with(Rect()) {
                    getHitRect(this)
                    ev.offsetLocation(left.toFloat(), top.toFloat())
                    if (contains(ev.x.toInt(), ev.y.toInt())) {
                        performClick()
                    }
                }
                return true
            }
            else -> return false
        }
    }

    companion object {
        const val BROWSER = 0
        const val WEBVIEW = 1

        /**
         * Source retention means the annotation only guides lint checks on setOpenMode and
         * getOpenMode; values are not checked at runtime.
         */
        @IntDef(
            BROWSER,
            WEBVIEW,
        )
        @Retention(AnnotationRetention.SOURCE)
        private annotation class OpenMode
    }
}
