/*
 * Caches brand, device type and area read from system properties, loaded lazily by isPhone or
 * directly by initProperties; fields keep their defaults until a pass finishes without throwing.
 */
package brand.config

import android.os.SystemProperties
import android.text.TextUtils

object BrandResourceUtils {
    private const val TAG = "BrandResourceUtils"
    private const val PROP_BRAND_KEY = "ro.oplus.image.system_ext.brand"
    private const val PROP_TYPE_KEY = "ro.oplus.image.system_ext.device_type"
    private const val PROP_AREA_KEY = "ro.oplus.image.my_stock.type"
    private const val BRAND_DEFAULT = "acme"

    private const val TYPE_PHONE = "phone"
    private const val AREA_DOMESTIC = "domestic"

    private var brand: String = BRAND_DEFAULT

    private var deviceType: String = TYPE_PHONE

    private var area: String = AREA_DOMESTIC

    /**
     * Set only at the end of a pass that did not throw, so a failed read is retried on the next
     * isPhone call.
     */
    private var initialized: Boolean = false

    @JvmStatic
    fun initProperties() {
        try {
            if (initialized) {
                AssertLogger.debug(
                    TAG,
                    "system properties already init.",
                )
                return
            }
            brand = SystemProperties.get(PROP_BRAND_KEY, BRAND_DEFAULT).lowercase()
            deviceType = SystemProperties.get(PROP_TYPE_KEY, TYPE_PHONE).lowercase()

            val stockType = SystemProperties.get(PROP_AREA_KEY).lowercase()
            // Example: "abc_def" gives area "abc"; an unset property leaves no parts after
            // dropLastWhile, so area keeps its default.
            val matchArray = stockType.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (matchArray.size >= 2) {
                area = matchArray[0].lowercase()
            } else {
                AssertLogger.error(TAG, "stock type property get failed")
            }
            AssertLogger.debug(
                TAG,
                "system property init done. brand: $brand, type: $deviceType, area: $area",
            )
            // Reached even when area parsing failed, so that case is not retried.
            initialized = true
        } catch (e: Exception) {
            AssertLogger.error(TAG, "system property get failed")
        } catch (err: Error) {
            AssertLogger.error(TAG, "system property get failed")
        }
    }

    @JvmStatic
    val isPhone: Boolean
        get() {
            if (!initialized) {
                initProperties()
            }
            // deviceType was lowercased, so a property value of "Phone" also matches.
            return TextUtils.equals(deviceType, TYPE_PHONE)
        }
}
