/*
 * Shows a sign-in button for an already chosen AnchorApp and starts its auth flow through a
 * launcher that the host supplies. The host must call setGidAnchorAuthLauncher and
 * setAnchorAuthApp before a click does more than run the normal click listener; if either is
 * missing, the click is only logged or ignored. The init block inflates the layout into this view
 * and caches its children, and onInterceptTouchEvent turns a finger lift inside the bounds into
 * performClick.
 */
package ru.ralveto.sdk.presentationlayer

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import ru.ralveto.sdk.GidSdk
import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.R
import ru.ralveto.sdk.datalayer.GidUtils
import ru.ralveto.sdk.datalayer.ImageLoader
import ru.ralveto.sdk.log.GidLogger
import ru.ralveto.sdk.objects.AnchorApp

class GidLoginAsButton : FrameLayout {
    private val logo: ImageView
    private val title: TextView
    private val phone: TextView
    private val avatar: ImageView
    private var button: FrameLayout
    private val imageLoader: ImageLoader by lazy {
        GidServiceLocator.inject(ImageLoader::class.java)
    }
    private var selectedAnchorApp: AnchorApp? = null

    private var activityResultLauncher: ActivityResultLauncher<Intent>? = null


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    init {
        val view = inflate(context, R.layout.button_gid_login_as, this)
        button = view.findViewById(R.id.button_gid_login_as)
        logo = view.findViewById(R.id.button_gid_logo_image)
        title = view.findViewById(R.id.button_gid_login_as_text)
        phone = view.findViewById(R.id.button_gid_login_as_phone)
        avatar = view.findViewById(R.id.button_gid_avatar)
    }

    fun setGidAnchorAuthLauncher(launcher: ActivityResultLauncher<Intent>) {
        this.activityResultLauncher = launcher
    }

    /**
     * The masked text comes from the app's user name, and the app is kept so that later clicks
     * build the auth intent for it.
     */
    fun setAnchorAuthApp(app: AnchorApp) {
        setPhone(app.info.user.name)
        selectedAnchorApp = app
    }

    @Suppress("SameParameterValue")
    private fun setPhone(phone: String) {
        this.phone.text = GidUtils.maskPhone(phone)
    }

    private fun setAvatar(avatarSource: String) {
        // When no bitmap arrives, the callback falls back to the default avatar drawable, and it
        // logs an error only when one was passed.
        imageLoader.loadImage(avatarSource) { bitmap: Bitmap?, throwable: Throwable? ->
            if (bitmap != null) {
                avatar.setImageBitmap(bitmap)
            } else {
                avatar.setImageResource(R.drawable.ic_login_as_button_avatar)
                if (throwable != null) {
                    GidLogger.e(throwable)
                }
            }
        }
    }

    override fun performClick(): Boolean {
        // With no selected app nothing is launched, but super.performClick still runs any click
        // listener.
        selectedAnchorApp?.let { anchorApp: AnchorApp? ->
            val intent = GidSdk.createAuthIntent(
                anchor = anchorApp!!
            )
            if (activityResultLauncher != null) {
                activityResultLauncher?.launch(intent)
            } else {
                GidLogger.d("activityResultLauncher is not set")
            }
        }
        return super.performClick()
    }


    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_UP ->
                Rect().run {
                    // getHitRect gives this view's bounds in parent coordinates while the event is
                    // relative to this view, so the offset moves the event into the same space;
                    // for example, bounds with left 20 and top 100 and a lift at (5, 10) become
                    // (25, 110), which the rect contains.
                    getHitRect(this)
                    ev.offsetLocation(left.toFloat(), top.toFloat())
                    if (contains(ev.x.toInt(), ev.y.toInt())) {
                        performClick()
                    }
                }
            else -> return false
        }
        // Only ACTION_UP reaches this line, so the lift is consumed and child views never see it;
        // all other actions return false and pass through.
        return true
    }
}
