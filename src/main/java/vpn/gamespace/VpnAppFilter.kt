/*
 * Decides which packages are hidden from the VPN app list. Two package lists are filled when the
 * object is built, both from config lookups: a game-space list and a business list, and the
 * business list can grow in init from a config array. filterPackage checks the business list
 * first, and only when FeatureOption.isUnsupportedFeature() is true. It then checks the game-space
 * list, and a match there also clears that package's always-on VPN for the current user.
 * lockPreferenceIfAlwaysOn works on its own and only makes a preference unclickable.
 */
package vpn.gamespace

import android.net.VpnManager
import android.os.UserHandle
import brand.config.WirelessConfig
import com.android.settings.vpn2.AppPreference
import com.android.settings.vpn2.VpnUtils
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.WirelessLogUtils

class VpnAppFilter {
    /**
     * Resolved lazily on the first getVpnManager call, not when the filter is constructed.
     */
    private val mVpnManager by lazy {
        WirelessSettingsApp.getContext().getSystemService(VpnManager::class.java)
    }
	
    private val gameSpacePackages = arrayListOf<String>(
    	            WirelessConfig.getPkgNameFromConfig(WirelessSettingsApp.getContext(), 8),
		            WirelessConfig.getPkgNameFromConfig(WirelessSettingsApp.getContext(), 7))
		    
    /**
     * 商务定制形态下需要过滤的包名
     */
    private val businessPackages =
        arrayListOf<String>(
            WirelessConfig.getPkgNameFromConfig(
                WirelessSettingsApp.getContext(),
                9,
            )
        )

    /**
     * Runs after the property initializers above, so businessPackages already holds its first
     * config entry; if the array lookup gives null, nothing is added.
     */
    init {
        // 追加配置中的其他商务定制包名
        WirelessConfig.getPkgArrayFromConfig(WirelessSettingsApp.getContext(), 201)?.toList()?.let {
            businessPackages.addAll(it)
        }
    }

    /**
     * 获取 VPN 管理器。
     */
    private fun getVpnManager(): VpnManager {
        // Throws NullPointerException if the system service lookup returned null.
        return mVpnManager!!
    }

    /**
     * 仅当目标应用被设置为 Always-on VPN 时才清理该设置。
     */
    private fun clearAlwaysOnVpn(packageName: String) {
        val userId = UserHandle.myUserId()
        val curPkg = getVpnManager().getAlwaysOnVpnPackageForUser(userId)
        // A null curPkg means no always-on VPN is set; another app's always-on setting is left
        // untouched.
        if (curPkg != null && packageName == curPkg) {
            // A null package clears always-on, with lockdown turned off.
            getVpnManager().setAlwaysOnVpnPackageForUser(userId, null, false, null)
        }
    }
    
    /**
     * 判断目标包是否需要在 VPN 列表中过滤掉。
     *
     * - FeatureOption.isUnsupportedFeature() 为真时：过滤 business 包。
     * - 过滤 GameSpace/GameAssistant 包，并清理其 Always-on VPN 设置。
     */
    fun filterPackage(tag: String, pkgName: String): Boolean {
        // This check comes first, so a package in both lists returns true here and its always-on
        // setting is not cleared.
        if (FeatureOption.isUnsupportedFeature() && businessPackages.contains(pkgName)) {
            WirelessLogUtils.logDebugIfEnabled(tag, "Don't need add to list for business-customize: " + WirelessLogUtils.maskIfEnabled(pkgName))
            return true
        }
        
        // A package in neither list gives false and stays visible, for example any package when
        // the feature flag is false and it is not a game-space package.
        if (!gameSpacePackages.contains(pkgName)) {
            return false
        } else {
            clearAlwaysOnVpn(pkgName)
            WirelessLogUtils.logDebugIfEnabled(tag, "not displaying game space application in vpn: " + WirelessLogUtils.maskIfEnabled(pkgName))
            return true
        }        
    }
    
    /**
     * 当已为商务定制设置 Always-on VPN 时，锁定选择控件。
     */
    fun lockPreferenceIfAlwaysOn(appPreference: AppPreference) {
        // Only locks the control; nothing is unlocked when the condition is false.
        if (VpnUtils.isSetVpnAlwaysOnForBusiness()) {
            appPreference.setPreferenceUnClickable()
        }
    }
}
