package satellite.applist

import android.graphics.drawable.Drawable

/**
 * One app of the accelerated-apps list: its label and icon, whether acceleration is on for it
 * (state 1) and its mobile data use in bytes with the time it was last used.
 */
class SlaAppInfo(
    val packageName: String,
    val appLabel: String?,
    val icon: Drawable?,
    val state: Int?,
    val value: Long?,
    val lastUsedTime: Long?
) {
    val label: String?
        get() = appLabel
}
