/*
 * Handles callbacks from the seedling card host for one card and forwards the relevant ones to the
 * SoftApCardController singleton. The host invokes call() by method name, and the switch-click
 * method is turned into a controller click. Lifecycle callbacks mostly only log. The show,
 * data-update, size-change and destroy callbacks push the card or its size into the controller.
 * The size is published as an (oldSize, newSize) pair, and destroy resets it to (-1, -1).
 */
package com.oplus.wirelesssettings.wifi.tether.seedling

import android.content.Context
import android.os.Bundle
import com.oplus.pantanal.seedling.SeedlingCardWidgetProvider
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import org.json.JSONObject
import cyrato.SoftApCardController

class WifiApCardWidgetProvider : SeedlingCardWidgetProvider() {

    companion object {
        /**
         * Extras key that call() reads to get the host's event as a JSON string.
         */
        private const val EVENT_JSON_FROM_ENGINE = "event_json_from_engin"
        private const val METHOD_WIFI_AP_CLICK = "switchButtonOnClick"
        private const val DEVICE_ID = "deviceType"
        private const val TAG = "WifiApCardWidgetProvider"
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // The parent's result is kept when there is one, otherwise an empty Bundle is used, so
        // call() never returns null to the host.
        val result = super.call(method, arg, extras) ?: Bundle()
        val event = extras?.getString(EVENT_JSON_FROM_ENGINE)
        WirelessLogUtils.logDebugIfEnabled(TAG, "event: $event")
        try {
            if (!event.isNullOrEmpty()) {
                val jsonObject = JSONObject(event)
                // JSONObject.get throws when the field is absent, and `as? Int` yields null for a
                // non-Int value, so only an Int field gets past this line.
                val cardId = (jsonObject.get(DEVICE_ID)) as? Int
                cardId?.toInt()
            }
        } catch (e: Throwable) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "get deviceId fail")
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "call method name: $method")
        if (METHOD_WIFI_AP_CLICK == method) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "do something")
            SoftApCardController.getInstance().handleWifiApSwitchClick()
        }
        return result
    }

    override fun onCardCreate(context: Context, card: SeedlingCard) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onCardCreate, card:$card")
    }

    override fun onCardObserve(context: Context, cards: MutableList<SeedlingCard>) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onCardObserve")
    }

    override fun onDestroy(context: Context, card: SeedlingCard) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onDestroy, card:$card")
        // Writes the (-1, -1) pair so that observers of the size state see the card as gone; if
        // the controller has no state holder, nothing is written.
        SoftApCardController.getInstance().getCardSizeState()?.value = -1 to -1
    }

    override fun onHide(context: Context, card: SeedlingCard) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onHide, card:$card")
    }

    override fun onShow(context: Context, card: SeedlingCard) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onShow, card:$card")
        SoftApCardController.getInstance().onShow(card)
    }

    override fun onSizeChanged(context: Context, card: SeedlingCard, oldSize: Int, newSize: Int) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onSizeChanged, card:$card, oldSize: $oldSize, newSize: $newSize")
        // For example, a resize from 1 to 2 publishes the pair (1, 2) to observers of the size
        // state.
        SoftApCardController.getInstance().getCardSizeState()?.value = oldSize to newSize
    }

    override fun onSubscribed(context: Context, card: SeedlingCard) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onSubscribed, card:$card")
    }

    override fun onUnSubscribed(context: Context, card: SeedlingCard) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onUnSubscribed, card:$card")
    }

    override fun onUpdateData(context: Context, card: SeedlingCard, data: Bundle) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onUpdateData, old data:$data")
        // Card data is refreshed first so that the updateCard call on the next line works from the
        // new data.
        SoftApCardController.getInstance().updateCardData(card)
        SoftApCardController.getInstance().updateCard(card)
    }
}
