/*
 * A SurfaceView that embeds a child surface package from SurfaceControlViewHost and forwards
 * configuration changes to it. Attaching registers the view as its own holder callback, and
 * detaching removes that callback and drops the stored package. setChildSurfacePackage keeps a
 * reference to each package it hands to the platform, so that onConfigurationChanged can pass the
 * new configuration to it. The surface callbacks only log.
 */
package com.oplus.sysuiinlineview.host.view

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceControlViewHost
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 *PackageName:com.oplus.sysuiinlineview.host.view
 */
open class SysUiInlineSurfaceView(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
    isTransparent: Boolean = false
): SurfaceView(context, attributeSet,defStyleAttr,defStyleRes,isTransparent),
    SurfaceHolder.Callback {
    /**
     * This is set only by setChildSurfacePackage and cleared on detach; while it is null,
     * configuration changes are not forwarded.
     */
    var surfacePackage: SurfaceControlViewHost.SurfacePackage? = null

    /**
     * This is taken from the runtime class, so subclasses log under their own simple name.
     */
    protected val TAG: String = this::class.java.simpleName

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0, 0, false)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Log.d(TAG, "onAttachedToWindow: ")
        // This is paired with removeCallback in onDetachedFromWindow, so each attach and detach
        // cycle registers the callback once.
        this.holder.addCallback(this)
    }

    // 配置变更通知
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d(TAG, "onConfigurationChanged: ")
        this.notifySurfacePackageConfigurationChanged(newConfig)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Log.d(TAG, "onDetachedFromWindow: ")
        this.holder.removeCallback(this)
        // After detach, a configuration change reaches no package; a re-attached view needs
        // setChildSurfacePackage again.
        this.surfacePackage = null
    }

    override fun setChildSurfacePackage(surfacePackage: SurfaceControlViewHost.SurfacePackage) {
        super.setChildSurfacePackage(surfacePackage)
        Log.d(TAG, "setChildSurfacePackage: $surfacePackage")
        this.surfacePackage = surfacePackage
    }

    // 配置变更通知
    fun notifySurfacePackageConfigurationChanged(newConfig: Configuration) {
        // This returns quietly when no package has been set.
        val tmpSurfacePackage = this.surfacePackage ?: return
        // Any exception from the remote call is logged here and not rethrown, so
        // onConfigurationChanged still completes.
        runCatching {
            // On API 33 and above this calls the package's own notifyConfigurationChanged; below
            // that it goes through remoteInterface.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                tmpSurfacePackage.notifyConfigurationChanged(newConfig)
            } else {
                tmpSurfacePackage.remoteInterface.onConfigurationChanged(newConfig)
            }
        }.onFailure {
            Log.e(TAG,"notifySurfacePackageConfigurationChanged failed!", it)
        }
    }
    //region implement callback
    override fun surfaceCreated(holder: SurfaceHolder) {
        // These callbacks only log; the view keeps no surface size or format state.
        Log.d(TAG, "surfaceCreated: ")
    }
    override fun surfaceChanged(
        holder: SurfaceHolder,
        format: Int,
        width: Int,
        height: Int
    ) {
        Log.d(TAG,
            "surfaceChanged: format=${format}, width=${width}, height=${height}"
        )
    }
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.d(TAG, "surfaceDestroyed: ")
    }
    //endregion
}
