/*
 * Frame layout that reports each dispatched key event to one optional listener before normal
 * dispatch continues.
 */
package ui.keyevent

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.FrameLayout
import java.util.concurrent.atomic.AtomicReference

open class KeyListenerFrameLayout : FrameLayout, app.keys.KeyListenerSetter {
    constructor(context: Context,
                attrs: AttributeSet?) : this(context, attrs, 0, 0)
    constructor(context: Context, attrs: AttributeSet? = null,
                defStyleAttr: Int = 0, defStyleRes: Int = 0) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Holds at most one listener, and a later set replaces the earlier one. Null means no
     * listener.
     */
    private val keyListener = AtomicReference<app.keys.OnKeyListener>(null)

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The listener's return value is ignored, so it cannot consume the event, and super still
        // receives it.
        keyListener.get()?.onKey(this, event.keyCode, event)
        return super.dispatchKeyEvent(event)
    }

    override fun setOnKeyListener(listener: app.keys.OnKeyListener) {
        keyListener.set(listener)
    }

}
