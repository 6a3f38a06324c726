/*
 * Maps numeric configuration ids to strings and string arrays held in app resources. Each of the
 * six lookups follows the same path: a when block turns the id into a resource id, -1 stays as the
 * marker for an unmapped id, and only a mapped id reaches context.resources. Unmapped ids return
 * an empty string or an empty array rather than throwing, so callers must treat empty as not
 * configured. Every lookup ends with an AssertLogger.debug line, which prints only while the panic
 * property is set.
 */
package brand.config

import android.content.Context
import com.oplus.wirelesssettings.ArrayRes
import com.oplus.wirelesssettings.StringRes

/**
 * Resolves wireless configuration ids to package names, actions, class names, providers and
 * string arrays defined in the app resources.
 */
object WirelessConfig {
    /**
     * Prefix used for every debug line this object writes through AssertLogger.
     */
    private const val TAG = "WS_CONFIG_WirelessConfig"

    /**
     * ------------------------------
     * 1. get package name
     * ------------------------------
     */
    @JvmStatic
    fun getPkgNameFromConfig(context: Context, configId: Int): String {
        // Returned unchanged for an unmapped id or when resources is null.
        var name = ""
        var itemId = -1
        // Ids 1 to 18 and 20 are mapped; 19, 0, negatives and anything above 20 fall through and
        // return an empty string.
        when (configId) {
            1 -> itemId = StringRes.pkg_1
            2 -> itemId = StringRes.pkg_2
            3 -> itemId = StringRes.pkg_3
            4 -> itemId = StringRes.pkg_4
            5 -> itemId = StringRes.pkg_5
            6 -> itemId = StringRes.pkg_6
            7 -> itemId = StringRes.pkg_7
            8 -> itemId = StringRes.pkg_8
            9 -> itemId = StringRes.pkg_9
            10 -> itemId = StringRes.pkg_10
            11 -> itemId = StringRes.pkg_11
            12 -> itemId = StringRes.pkg_12
            13 -> itemId = StringRes.pkg_13
            14 -> itemId = StringRes.pkg_14
            15 -> itemId = StringRes.pkg_15
            16 -> itemId = StringRes.pkg_16
            17 -> itemId = StringRes.pkg_17
            18 -> itemId = StringRes.pkg_18
            20 -> itemId = StringRes.pkg_20
        }
        if (itemId != -1) {
            // Resources are read on every call; no result is cached, so repeated lookups repeat
            // the resource read.
            val resource = context.resources
            name = resource?.getString(itemId) ?: ""
        }
        // Logs only the id, not the resolved package name, unlike the other string lookups.
        AssertLogger.debug(TAG, "getPkgNameFromConfig: configId=$configId")
        return name
    }

    /**
     * ------------------------------
     * 2. get action
     * ------------------------------
     */
    @JvmStatic
    fun getActionFromConfig(context: Context, configId: Int): String {
        var action = ""
        var itemId = -1
        // Mapped ids are 301 to 331 and 501 to 517 plus 519; 518 and every other value return an
        // empty string. The 331 branch sits out of numeric order, which does not matter because
        // when picks the single equal constant.
        when (configId) {
            301 -> itemId = StringRes.action_301
            302 -> itemId = StringRes.action_302
            303 -> itemId = StringRes.action_303
            304 -> itemId = StringRes.action_304
            305 -> itemId = StringRes.action_305
            306 -> itemId = StringRes.action_306
            307 -> itemId = StringRes.action_307
            308 -> itemId = StringRes.action_308
            309 -> itemId = StringRes.action_309
            310 -> itemId = StringRes.action_310
            311 -> itemId = StringRes.action_311
            312 -> itemId = StringRes.action_312
            313 -> itemId = StringRes.action_313
            314 -> itemId = StringRes.action_314
            315 -> itemId = StringRes.action_315
            316 -> itemId = StringRes.action_316
            317 -> itemId = StringRes.action_317
            318 -> itemId = StringRes.action_318
            319 -> itemId = StringRes.action_319
            320 -> itemId = StringRes.action_320
            321 -> itemId = StringRes.action_321
            322 -> itemId = StringRes.action_322
            323 -> itemId = StringRes.action_323
            324 -> itemId = StringRes.action_324
            325 -> itemId = StringRes.action_325
            326 -> itemId = StringRes.action_326
            327 -> itemId = StringRes.action_327
            328 -> itemId = StringRes.action_328
            329 -> itemId = StringRes.action_329
            330 -> itemId = StringRes.action_330
            501 -> itemId = StringRes.action_501
            502 -> itemId = StringRes.action_502
            503 -> itemId = StringRes.action_503
            504 -> itemId = StringRes.action_504
            505 -> itemId = StringRes.action_505
            506 -> itemId = StringRes.action_506
            507 -> itemId = StringRes.action_507
            508 -> itemId = StringRes.action_508
            509 -> itemId = StringRes.action_509
            510 -> itemId = StringRes.action_510
            511 -> itemId = StringRes.action_511
            512 -> itemId = StringRes.action_512
            513 -> itemId = StringRes.action_513
            514 -> itemId = StringRes.action_514
            515 -> itemId = StringRes.action_515
            516 -> itemId = StringRes.action_516
            517 -> itemId = StringRes.action_517
            331 -> itemId = StringRes.action_331
            519 -> itemId = StringRes.action_519
        }
        if (itemId != -1) {
            val resource = context.resources
            // getString loads the text for the current configuration; a null resources object
            // yields an empty action.
            action = resource?.getString(itemId) ?: ""
        }
        // The resolved action is logged too, empty when the id was not mapped.
        AssertLogger.debug(TAG, "getActionFromConfig: configId=$configId action=$action")
        return action
    }

    /**
     * ------------------------------
     * 3. get class name
     * ------------------------------
     */
    @JvmStatic
    fun getClassFromConfig(context: Context, configId: Int): String {
        var cls = ""
        var itemId = -1
        // Only 701 and 702 resolve to a class name.
        when (configId) {
            701 -> itemId = StringRes.cls_701
            702 -> itemId = StringRes.cls_702
        }
        if (itemId != -1) {
            val resource = context.resources
            cls = resource?.getString(itemId) ?: ""
        }
        AssertLogger.debug(TAG, "getClassFromConfig: configId=$configId cls=$cls")
        return cls
    }

    /**
     * ------------------------------
     * 4. get provider
     * ------------------------------
     */
    @JvmStatic
    fun getProviderFromConfig(context: Context, configId: Int): String {
        var provider = ""
        var itemId = -1
        // Ids 901 to 904 resolve; any other id gets the same empty-string fallback as the other
        // lookups.
        when (configId) {
            901 -> itemId = StringRes.provider_901
            902 -> itemId = StringRes.provider_902
            903 -> itemId = StringRes.provider_903
            904 -> itemId = StringRes.provider_904
        }
        if (itemId != -1) {
            val resource = context.resources
            provider = resource?.getString(itemId) ?: ""
        }
        // Logs the resolved provider, empty for an unmapped id.
        AssertLogger.debug(TAG, "getProviderFromConfig: configId=$configId provider=$provider")
        return provider
    }

    /**
     * ------------------------------
     * 5. get package array
     * ------------------------------
     */
    @JvmStatic
    fun getPkgArrayFromConfig(context: Context, configId: Int): Array<out String> {
        var array: Array<out String>
        var itemId = -1
        // Only ids 201 and 202 map to a package array resource.
        when (configId) {
            201 -> itemId = ArrayRes.pkgs_201
            202 -> itemId = ArrayRes.pkgs_202
        }
        // An unmapped id returns a fresh empty array, so callers can iterate without a null check.
        if (itemId == -1) {
            array = arrayOf()
        } else {
            val resource = context.resources
            // getStringArray returns the items in the order the resource declares them.
            array = resource?.getStringArray(itemId) as Array<out String>
        }
        AssertLogger.debug(TAG, "getPkgArrayFromConfig: configId=$configId")
        return array
    }

    /**
     * ------------------------------
     * 6. get name array
     * ------------------------------
     */
    @JvmStatic
    fun getNameArrayFromConfig(context: Context, configId: Int): Array<out String> {
        var array: Array<out String>
        var itemId = -1
        // Only 1101 and 1102 map to a name array; any other id, including the package array ids
        // 201 and 202, returns empty.
        when (configId) {
            1101 -> itemId = ArrayRes.names_1101
            1102 -> itemId = ArrayRes.names_1102
        }
        if (itemId == -1) {
            array = arrayOf()
        } else {
            val resource = context.resources
            array = resource?.getStringArray(itemId) as Array<out String>
        }
        // Logs only the id; the array contents are not printed.
        AssertLogger.debug(TAG, "getNameArrayFromConfig: configId=$configId")
        return array
    }
}
