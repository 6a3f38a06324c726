package com.oplus.wirelesssettings.utils

import android.content.Context

object ColorResourceHelper {
    /**
     * Gets color resource ID from the given context.
     * @param context Android context
     * @param resourceName Name of the color resource
     * @return Resource ID for the color
     */
    @JvmStatic
    fun getColorResourceId(context: Context, resourceName: String): Int {
        return getResourceIdentifier(context, resourceName, "color")
    }

    /**
     * Gets resource identifier by name, type, and context.
     * @param context Android context
     * @param resourceName Name of the resource
     * @param resourceType Type of resource (color, string, etc.)
     * @return Resource identifier integer
     */
    private fun getResourceIdentifier(context: Context, resourceName: String, resourceType: String): Int {
        // The lookup uses the context's own package name, so a package context resolves that
        // package's resources. The result is 0 when no resource of that name and type exists.
        return context.resources.getIdentifier(
            resourceName,
            resourceType,
            context.packageName
        )
    }
}
