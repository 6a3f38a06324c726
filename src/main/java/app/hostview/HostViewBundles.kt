/*
 * Keeps host view width, height, display id, UUID, configuration and input token in a Bundle, each
 * under its own fixed string key. The put helpers write into the bundle they are given and return
 * that same bundle, so calls can be chained. The width, height and display id getters accept a
 * null bundle and fall back to the caller's default, and they do the same when the key is absent.
 */
package app.hostview

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.ParcelUuid

/**
 * Reads and writes the host view parameters kept in a [Bundle].
 */
object HostViewBundles {

    private const val KEY_WIDTH = "bundle_key_host_view_width"
    private const val KEY_HEIGHT = "bundle_key_host_view_height"
    private const val KEY_DISPLAY_ID = "bundle_key_host_view_display_id"
    private const val KEY_UUID = "bundle_key_host_view_uuid"
    private const val KEY_CONFIGURATION = "bundle_key_host_view_configuration"
    private const val KEY_INPUT_TOKEN = "bundle_key_host_view_input_token"

    @JvmStatic fun getInputToken(bundle: Bundle): IBinder? = bundle.getBinder(KEY_INPUT_TOKEN)
    /**
     * On API 33 and later this uses the class-checked getParcelable; older releases fall back to
     * the deprecated untyped call with a type argument.
     */
    @JvmStatic fun getHostViewUuid(bundle: Bundle): ParcelUuid? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            bundle.getParcelable(KEY_UUID, ParcelUuid::class.java)
        else @Suppress("DEPRECATION") bundle.getParcelable<ParcelUuid>(KEY_UUID)
    /**
     * With the default of -1, getWidth(null) and a bundle that lacks the width key both return -1.
     * getHeight below behaves the same way.
     */
    @JvmStatic fun getWidth(bundle: Bundle?, defaultValue: Int = -1): Int =
        bundle?.getInt(KEY_WIDTH, defaultValue) ?: defaultValue
    @JvmStatic fun getHeight(bundle: Bundle?, defaultValue: Int = -1): Int =
        bundle?.getInt(KEY_HEIGHT, defaultValue) ?: defaultValue
    /**
     * Unlike width and height, the display id has no default value, so every caller must choose
     * its own fallback.
     */
    @JvmStatic fun getDisplayId(bundle: Bundle?, defaultValue: Int): Int =
        bundle?.getInt(KEY_DISPLAY_ID, defaultValue) ?: defaultValue

    /**
     * Passing a null token stores a null under the key, and getInputToken then reads it back as
     * null.
     */
    @JvmStatic fun putInputToken(bundle: Bundle, token: IBinder?): Bundle = bundle.apply { putBinder(KEY_INPUT_TOKEN, token) }
    @JvmStatic fun putWidth(bundle: Bundle, width: Int): Bundle = bundle.apply { putInt(KEY_WIDTH, width) }
    @JvmStatic fun putHeight(bundle: Bundle, height: Int): Bundle = bundle.apply { putInt(KEY_HEIGHT, height) }
    @JvmStatic fun putDisplayId(bundle: Bundle, displayId: Int): Bundle = bundle.apply { putInt(KEY_DISPLAY_ID, displayId) }
    @JvmStatic fun putConfiguration(bundle: Bundle, cfg: Configuration?): Bundle =
        bundle.apply { putParcelable(KEY_CONFIGURATION, cfg) }
}
