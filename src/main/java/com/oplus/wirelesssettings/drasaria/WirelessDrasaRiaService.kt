/*
 * Acts as an assist service that hands every API match and dispatch request straight to a lazily
 * created WirelessDrasaRiaApiHelper, so this class holds no API logic of its own. Tether
 * monitoring on the helper starts in onCreate before the base class runs and stops in onDestroy
 * before the base teardown. Bind and unbind only log and defer to the base class.
 */
package com.oplus.wirelesssettings.drasaria

import android.content.Intent
import android.os.IBinder
import drasaria.api.WirelessDrasaRiaApiHelper
import app.drasaria.ApiParam
import app.drasaria.DrasaRiaResult
import assistservice.AssistServiceBase
import oassistapi.DrasaRiaApi.ApiMatch
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import java.util.concurrent.Future

/**
 * OAssist服务类，将API的匹配与分发交给 [WirelessDrasaRiaApiHelper] 处理
 */
class WirelessDrasaRiaService : AssistServiceBase() {

    // 延迟初始化的API管理器
    private val apiManager by lazy { WirelessDrasaRiaApiHelper() }


    override fun matchApi(apiName: String, params: List<ApiParam>): ApiMatch? {
        return apiManager.matchApi(apiName, params)
    }

    override fun dispatchApi(api: ApiMatch): Future<DrasaRiaResult> {
        return apiManager.dispatchApi(api)
    }

    override fun onCreate() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onCreate")
        // Calling through apiManager here builds the lazy helper if no earlier call has done so.
        apiManager.startTetherMonitoring()
        super.onCreate()
    }

    override fun onBind(intent: Intent): IBinder? {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onBind")
        return super.onBind(intent)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onUnbind")
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onDestroy")
        apiManager.stopTetherMonitoring()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "WS_DrasaRia_WirelessDrasaRiaService"
    }
}
