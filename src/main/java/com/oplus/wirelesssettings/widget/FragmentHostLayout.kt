/*
 * Hosts fragments inside a view by driving a FragmentController from the view's own lifecycle.
 * Attaching dispatches create, and detaching pauses, stops and destroys; a destroyed controller is
 * replaced on the next attach. Start/resume and pause/stop follow whether the window is visible
 * and the view is shown, and runningState ensures each pair is dispatched once per change.
 * HostCallback resolves fragment view lookups inside this layout.
 */
package com.oplus.wirelesssettings.widget

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentController
import androidx.fragment.app.FragmentHostCallback
import androidx.fragment.app.FragmentManager

import com.oplus.wirelesssettings.utils.WirelessLogUtils

import ui.keyevent.KeyListenerFrameLayout

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A KeyListenerFrameLayout that hosts fragments.
 */
class FragmentHostLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : KeyListenerFrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    companion object {
        private const val TAG = "FragmentHostLayout"
    }

    /**
     * Declared var because onAttachedToWindow replaces it after a destroy.
     */
    private var fragmentController = FragmentController.createController(HostCallback(this, context, Handler(Looper.getMainLooper())))
    /**
     * Set only from window visibility: true when the window is VISIBLE, false on detach.
     */
    private val isRunning = AtomicBoolean(false)
    /**
     * True while start and resume have been dispatched and not yet undone by pause and stop.
     */
    private val runningState = AtomicBoolean(false)
    private var controllerDestroyed = false

    init {
        fragmentController.attachHost(null)
    }

    val supportFragmentManager: FragmentManager
        get() {
            return fragmentController.supportFragmentManager
        }

    private fun updateRunning() {
        val newRunning = isRunning.get() && isShown
        WirelessLogUtils.logDebugIfEnabled(TAG, "updateRunning: isRunning=$newRunning , this=${this}")
        // The swap happens only when the state flips. With runningState true and newRunning true,
        // the CAS expects false and fails, so start and resume are not sent again.
        if (runningState.compareAndSet(!newRunning, newRunning)) {
            if (newRunning) {
                fragmentController.dispatchStart()
                fragmentController.dispatchResume()
                // Runs fragment transactions that were queued while the host was not running.
                fragmentController.execPendingActions()
            } else {
                fragmentController.dispatchPause()
                fragmentController.dispatchStop()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        WirelessLogUtils.logDebugIfEnabled(TAG, "onAttachedToWindow: ${this}")
        // A controller that has dispatched destroy is not reused; a new one is created and
        // attached before create is dispatched.
        if (controllerDestroyed) {
            fragmentController = FragmentController.createController(HostCallback(this, context, Handler(Looper.getMainLooper())))
            fragmentController.attachHost(null)
            controllerDestroyed = false
        }
        fragmentController.dispatchCreate()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        fragmentController.dispatchConfigurationChanged(newConfig)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        WirelessLogUtils.logDebugIfEnabled(TAG, "onDetachedFromWindow: ${this}")
        // Fragments are paused and stopped before destroy, whatever the visibility was.
        isRunning.set(false)
        updateRunning()
        fragmentController.dispatchDestroy()
        controllerDestroyed = true
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        WirelessLogUtils.logDebugIfEnabled(TAG, "onVisibilityChanged: ${this}")
        // isShown also checks ancestors, so hiding a parent view stops fragments even while the
        // window stays visible.
        updateRunning()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        WirelessLogUtils.logDebugIfEnabled(TAG, "onWindowVisibilityChanged: ${this}")
        isRunning.set(visibility == View.VISIBLE)
        updateRunning()
    }

    class HostCallback(
            private val host: View,
            context: Context,
            handler: Handler
    ) : FragmentHostCallback<View>(context, handler, 0) {

        override fun onFindViewById(id: Int): View? {
            return host.findViewById(id)
        }

        override fun onGetHost(): View {
            return host
        }

        /**
         * Fragment state is saved only while this layout is attached to a window.
         */
        override fun onShouldSaveFragmentState(fragment: Fragment): Boolean {
            return host.isAttachedToWindow
        }
    }
}
