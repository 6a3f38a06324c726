package provider

import android.content.ContentResolver
import android.net.Uri
import android.provider.Settings

/**
 * Reads a value of the system settings table as text, and names the URI that reports its changes.
 */
object SettingsValues {
    object SettingsUriBuilder {
        fun buildUri(key: String): Uri = Settings.System.getUriFor(key)
    }

    object StringSettingReader {
        fun read(resolver: ContentResolver, key: String): String? = Settings.System.getString(resolver, key)
    }

    /** An integer setting as decimal text; null when the setting is absent or not a number. */
    object IntSettingReader {
        fun read(resolver: ContentResolver, key: String): String? =
            runCatching { Settings.System.getInt(resolver, key).toString() }.getOrNull()
    }
}
