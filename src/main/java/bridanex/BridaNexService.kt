/*
 * Hosts a subclass's view inside a surface that another process embeds, with work keyed by a
 * category string. Binder calls are posted to the main executor. Create records a callback for the
 * category, and a later layout call either resizes that category's SurfaceControlViewHost or
 * builds a new one around the subclass's view, then sends its surface package to the callback. Two
 * maps keyed by category, each locked on itself, hold the callbacks and the hosts. Destroy removes
 * both entries for one category, and service destruction clears them all.
 */
package bridanex

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.KeyEvent
import android.view.SurfaceControlViewHost
import android.view.View
import android.view.ViewGroup
import com.android.internal.util.Preconditions
import app.hostview.HostViewBundles
import app.hostview.SafePermissions
import inlineview.R
import sysui.inline.SysUiInlineCallback
import sysui.inline.SysUiInlineService
import java.util.concurrent.Executor
import app.keys.KeyListenerSetter
import app.keys.OnKeyListener

/**
 * Service implementation of [SysUiInlineService].
 */
abstract class BridaNexService : Service() {

    private val logTag = javaClass.simpleName
    /**
     * Callbacks by category. A null category is a valid key, so calls without a category share one
     * slot. Every access locks on this map.
     */
    private val callbacks = HashMap<String?, SysUiInlineCallback?>()
    /**
     * Surface hosts by category, locked on this map. removeBridaNex and releaseSurfaceHosts
     * release the hosts they remove.
     */
    private val surfaceViewHosts = HashMap<String?, SurfaceControlViewHost?>()

    /**
     * The main-thread executor, resolved on first use. Every binder call and key event is posted
     * here, so all handlers run one at a time on the main thread.
     */
    private val executor: Executor by lazy {
        mainExecutor
    }

    private val displayManager by lazy {
        // The `!!` throws if no DisplayManager is available. It is first resolved when
        // createBridaNex runs.
        getSystemService(DisplayManager::class.java)!!
    }

    /**
     * Binder methods run on binder threads. Each one only posts its handler to the executor and
     * returns.
     */
    private val serviceBinder = object : SysUiInlineService.Stub() {

        override fun requestInlineView(category: String?, callback: SysUiInlineCallback?, extras: Bundle?) {
            executor.execute { onHostViewCreate(category, callback, extras) }
        }

        override fun onViewDetached(category: String?, extras: Bundle?) {
            executor.execute { onHostViewLayout(category, extras) }
        }

        override fun onViewAttached(category: String?, extras: Bundle?) {
            executor.execute { onHostViewResume(category, extras) }
        }

        override fun onInlineDestroyed(category: String?, extras: Bundle?) {
            executor.execute { onHostViewDestroy(category, extras) }
        }

        override fun onInlineStateChanged(category: String?, extras: Bundle?) {
            executor.execute { onHostViewConfigurationChanged(category, extras) }
        }

        override fun onInlineSizeChanged(category: String?, extras: Bundle?) {
            executor.execute { onHostViewLayout(category, extras) }
        }

        override fun onViewUpdated(category: String?, extras: Bundle?) {
            executor.execute { onHostViewPause(category, extras) }
        }
    }

    /**
     * The category comes from the tag set in createBridaNex; a view without that tag yields a
     * null category.
     */
    private val keyEventListener = OnKeyListener { v, keyCode, event ->
        val category = v?.getTag(R.id.layoutId) as? String
        executor.execute { dispatchKeyEvent(category, keyCode, event) }
    }

    /**
     * checkArgument throws IllegalArgumentException at the first listed permission that is not
     * granted, and names that permission in the message.
     */
    private fun checkPermissions(context: Context) {
        SafePermissions.INSTANCE.permissions.forEach { permission ->
            Preconditions.checkArgument(
                context.checkSelfPermission(permission) == PERMISSION_GRANTED,
                "$permission permission not granted."
            )
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        return serviceBinder.asBinder()
    }

    override fun onCreate() {
        super.onCreate()
        // Because the check runs here, the service fails before onBind can hand out the binder if
        // any permission is missing.
        checkPermissions(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Callbacks are dropped first, then every stored host is released and the map is emptied.
        clearHostViews()
        releaseSurfaceHosts()
    }

    open fun createBridaNex(category: String?, extras: Bundle?): SurfaceControlViewHost? {
        val displayId = HostViewBundles.getDisplayId(extras, this.displayId)
        // The input token is null when no extras were passed.
        val hostInputToken = extras?.let { HostViewBundles.getInputToken(it) }
        val viewWidth = HostViewBundles.getWidth(extras)
        val viewHeight = HostViewBundles.getHeight(extras)
        Log.d(logTag, "onCreateBridaNex: displayId=$displayId, hostInputToken=$hostInputToken, viewWidth=$viewWidth, viewHeight=$viewHeight")
        val display = displayManager.getDisplay(displayId)
        // A display context is built so the view uses the target display's resources and metrics.
        val windowContext = createDisplayContext(display)
        val surfaceViewHost = SurfaceControlViewHost(windowContext, display, hostInputToken)
        // The host is already constructed at this point. If the subclass returns no view, nothing
        // is stored and null is returned.
        val view = createView(category, extras, windowContext) ?: return null
        // The category is kept on the view so key events can be routed back to its callback.
        view.setTag(R.id.layoutId, category)
        (view as? KeyListenerSetter)?.setOnKeyListener(keyEventListener)
        (view.parent as? ViewGroup)?.removeView(view)
        // The view was detached from any earlier parent just above, so this host is its only
        // parent.
        surfaceViewHost.setView(view, viewWidth, viewHeight)
        // Storing the host under its category lets later layout calls for that category resize it
        // rather than build a new one.
        putBridaNex(category, surfaceViewHost)
        return surfaceViewHost
    }

    /**
     * Subclasses build the hosted view with windowContext. Returning null makes createBridaNex
     * return null.
     */
    abstract fun createView(category: String?, extras: Bundle?, windowContext: Context): View?

    open fun onHostViewCommand(category: String?, extras: Bundle?) {
        Log.d(logTag, "onHostViewCommand: category=$category, hostToken=${extras?.let { HostViewBundles.getHostViewUuid(it) }}")
    }

    open fun onHostViewConfigurationChanged(category: String?, extras: Bundle?) {
        Log.d(logTag, "onHostViewConfigurationChanged: category=$category, hostToken=${extras?.let { HostViewBundles.getHostViewUuid(it) }}")
    }

    open fun dispatchKeyEvent(category: String?, keyCode: Int, event: KeyEvent?) {
        // Nothing is dispatched when no callback is stored for the category. A null category from
        // an untagged view matches only a callback that was registered without a category.
        getHostView(category)?.dispatchKeyEvent(keyCode, event)
    }

    open fun onHostViewCreate(category: String?, callback: SysUiInlineCallback?, extras: Bundle?) {
        Log.d(logTag, "onHostViewCreate: category=$category, hostToken=${extras?.let { HostViewBundles.getHostViewUuid(it) }}")
        // This step only records the callback. The surface is built later, by onHostViewLayout.
        putHostView(category, callback)
    }

    open fun onHostViewDestroy(category: String?, extras: Bundle?) {
        Log.d(logTag, "onHostViewDestroy: category=$category, hostToken=${extras?.let { HostViewBundles.getHostViewUuid(it) }}")
        // The callback is removed before the host is released, so a later notifyInlineViewCreated
        // for this category finds no callback.
        removeHostView(category)
        removeBridaNex(category)
    }

    open fun onHostViewLayout(category: String?, extras: Bundle?) {
        Log.d(logTag, "onHostViewLayout: category=$category, hostToken=${extras?.let { HostViewBundles.getHostViewUuid(it) }}")
        // For example, the first layout for category "a" finds no host and builds one at the
        // requested size. A second layout for "a" with new sizes only relayouts the existing host.
        var surfaceViewHost = getBridaNex(category)
        surfaceViewHost?.let { host ->
            val viewWidth = HostViewBundles.getWidth(extras)
            val viewHeight = HostViewBundles.getHeight(extras)
            host.relayout(viewWidth, viewHeight)
            Log.d(getLogTag(), "onHostViewLayout: relayout, width=$viewWidth, height=$viewHeight")
        }
        if (surfaceViewHost == null) {
            surfaceViewHost = createBridaNex(category, extras)
        }
        // The notification is posted again instead of called directly, so it runs after the
        // current task. If creation returned null, the callback receives a null surface package.
        executor.execute { notifyInlineViewCreated(category, surfaceViewHost) }
    }

    open fun onHostViewPause(category: String?, extras: Bundle?) {
        Log.d(logTag, "onHostViewPause: category=$category, hostToken=${extras?.let { HostViewBundles.getHostViewUuid(it) }}")
    }

    open fun onHostViewResume(category: String?, extras: Bundle?) {
        Log.d(logTag, "onHostViewResume: category=$category, hostToken=${extras?.let { HostViewBundles.getHostViewUuid(it) }}")
    }

    private fun notifyInlineViewCreated(category: String?, surfaceViewHost: SurfaceControlViewHost?) {
        // Nothing is sent when no callback is registered. runCatching stops a failing remote call
        // from propagating, and the failure is logged as a warning.
        getHostView(category)?.let { callback ->
            runCatching { callback.onSurfaceReady(surfaceViewHost?.surfacePackage) }
                .onFailure { ex ->
                    Log.w(getLogTag(), "RemoteException calling onInlineViewCreate()", ex)
                }
        }
    }

    protected fun putHostView(category: String?, callback: SysUiInlineCallback?) {
        synchronized(callbacks) { callbacks.put(category, callback) }
    }

    protected fun putBridaNex(category: String?, surfaceViewHost: SurfaceControlViewHost?) {
        synchronized(surfaceViewHosts) { surfaceViewHosts.put(category, surfaceViewHost) }
    }

    protected fun clearHostViews() {
        synchronized(callbacks) { callbacks.clear() }
    }

    protected fun releaseSurfaceHosts() {
        synchronized(surfaceViewHosts) {
            // Each host is released before the map is cleared, so no surface is left held once its
            // entry is gone.
            surfaceViewHosts.values.forEach { it?.release() }
            surfaceViewHosts.clear()
        }
    }

    protected fun removeHostView(category: String?): SysUiInlineCallback? {
        return synchronized(callbacks) { callbacks.remove(category) }
    }

    protected fun removeBridaNex(category: String?): SurfaceControlViewHost? {
        return synchronized(surfaceViewHosts) {
            val surfaceViewHost = surfaceViewHosts.remove(category)
            // The host is released while the lock is held and is returned already released.
            surfaceViewHost?.release()
            surfaceViewHost
        }
    }

    protected fun getHostView(category: String?): SysUiInlineCallback? {
        return synchronized(callbacks) { callbacks[category] }
    }

    protected fun getBridaNex(category: String?): SurfaceControlViewHost? {
        return synchronized(surfaceViewHosts) { surfaceViewHosts[category] }
    }

    /**
     * Gives subclasses the same tag, which is the concrete class's simple name.
     */
    protected fun getLogTag(): String {
        return logTag
    }
}
