/*
 * Renders one WifiEntry as a settings list row with a title, an optional summary, a band label, a
 * signal or connecting icon and a secondary settings button. The constructor and updateWithEntry
 * bind an entry through bindEntry, which runs refresh to set the enabled state and the unavailable
 * summary. onBindViewHolder inflates stubbed views on demand, colors text by connectability, picks
 * the icon and registers this row as the entry's callback. The entry's onUpdated then refreshes
 * the row and may request a rebind, and onDetached unregisters it. The two animation callbacks
 * share connectingAnimation, connectedAnimation and isAnimating with the icon-update code, and
 * compareTo defines the list order.
 */
package com.oplus.settingslib.wifi

import android.content.Context
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Animatable2
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import wifi.DeviceCapability
import com.android.wifitrackerlib.PasspointWifiEntry
import com.android.wifitrackerlib.WifiEntry
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.wirelesssettings.AttrIds
import com.oplus.wirelesssettings.DrawableRes
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.LayoutRes
import com.oplus.wirelesssettings.ResourceIds2
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.WifiApiCaller
import wifi.preference.WifiPreferenceUtils

open class OplusWifiEntryPreference(
    mEntry: WifiEntry,
    mContext: Context,
    checkConnectable: Boolean = true
) : COUIPreference(mContext), WifiEntry.WifiEntryCallback, View.OnClickListener {
    private var entry: WifiEntry = mEntry
    private var iconView: ImageView? = null
    private var clickListener: EntryClickListener? = null
    /**
     * Only read and written through getRank and setRank. updateWithEntry resets it to 0.
     */
    private var rank = 0
    /**
     * Signal level last drawn by updateWifiIcon, or 0 when the level was -1. onUpdated compares it
     * with the entry's current level to decide whether to rebind.
     */
    private var lastLevel = 0
    private val context: Context
    /**
     * When false, isConnectable is always true, so refresh keeps the row enabled and
     * onBindViewHolder uses the themed colors.
     */
    private val checkConnectable: Boolean
    /**
     * Runs at the end of each connecting-animation cycle. While the entry's connectedState is 1
     * and isFirstInGroup holds, it restarts the same drawable. Otherwise it releases the drawable,
     * sets isAnimating and calls notifyChanged, so the next bind draws the signal icon and can
     * start the connected animation.
     */
    private val connectingCallback: Animatable2.AnimationCallback =
        object : Animatable2.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable) {
                super.onAnimationEnd(drawable)
                if ((getCurrentEntry().connectedState == 1) && isFirstInGroup()) {
                    connectingAnimation?.start()
                } else {
                    connectingAnimation?.clearAnimationCallbacks()
                    connectingAnimation = null
                    isAnimating = true
                    notifyChanged()
                }
            }
        }
    private var connectingAnimation: AnimatedVectorDrawable? = null
    private var connectedAnimation: AnimatedVectorDrawable? = null
    /**
     * Releases the connected animation when it ends, so a later bind can look up a fresh drawable.
     * It also clears isAnimating, so updateWifiIcon does not start the animation again.
     */
    private val connectedCallback: Animatable2.AnimationCallback =
        object : Animatable2.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable) {
                super.onAnimationEnd(drawable)
                connectedAnimation?.clearAnimationCallbacks()
                connectedAnimation = null
                isAnimating = false
            }
        }
    /**
     * Set when the connecting animation finishes without restarting and cleared when the connected
     * animation ends. updateWifiIcon requires it to be true before playing the connected
     * animation.
     */
    private var isAnimating = false
    /**
     * Decides whether onBindViewHolder shows the secondary settings button and wires its clicks to
     * onClick.
     */
    private var showButton = true
    /**
     * Theme attribute for the summary color of connectable rows. Both summary setters reset it to
     * the default summary color.
     */
    private var summaryTint = AttrIds.summaryTextColor
    /**
     * A nonzero value switches icon selection to per-standard drawables. bindEntry sets it from
     * SettingsUtils only when the device supports Wi-Fi 6 or 7; otherwise it keeps its previous
     * value, initially 0.
     */
    private var wifiStandardMode = 0

    init {
        context = mContext
        this.checkConnectable = checkConnectable
        // The layout must be set before the first bind. bindEntry then sets the title and the
        // enabled state.
        setLayoutResource(LayoutRes.wifiEntryPreference)
        bindEntry(entry, mContext)
    }

    /**
     * Reuses this row for another entry. The listener is removed from the old entry only when the
     * entry object changes. The method then resets rank, lastLevel, the cached icon, the click
     * listener, the button flag and the summary before binding. Callers must set the click
     * listener again after this call.
     */
    open fun updateWithEntry(wifiEntry: WifiEntry) {
        if (entry !== wifiEntry) {
            entry.setListener(null)
        }
        rank = 0
        lastLevel = 0
        iconView = null
        clickListener = null
        showButton = true
        summary = ""
        bindEntry(wifiEntry, context)
    }

    /**
     * Stores the entry, copies its title, chooses the icon mode and calls refresh. refresh may
     * replace the summary with the unavailable text.
     */
    private fun bindEntry(entry: WifiEntry, mContext: Context) {
        this.entry = entry
        title = entry.title
        if (DeviceCapability.isWifi6Supported(mContext) ||
            DeviceCapability.isWifi7Supported(mContext)
        ) {
            wifiStandardMode = SettingsUtils.getWifiTechnicalStandardIcons()
        }
        refresh()
    }

    fun getRank(): Int {
        return rank
    }

    val lastLevel1: Int
        get() = lastLevel

    fun setRank(rank: Int) {
        this.rank = rank
    }

    /**
     * Empty titles are handled before the string comparison. Two empty titles compare equal, a
     * non-empty title against an empty one returns 1, and the reverse returns -1. Otherwise
     * String.compareTo decides, so ("A", "") gives 1 and ("A", "B") gives a negative value.
     */
    fun compareTitles(accessPointTitle: String, otherAccessPointTitle: String): Int {
        if (TextUtils.isEmpty(accessPointTitle) && TextUtils.isEmpty(otherAccessPointTitle)) {
            return 0
        }
        if (!TextUtils.isEmpty(accessPointTitle) && TextUtils.isEmpty(otherAccessPointTitle)) {
            return 1
        } else if (TextUtils.isEmpty(accessPointTitle) && !TextUtils.isEmpty(
                otherAccessPointTitle
            )
        ) {
            return -1
        }
        if (accessPointTitle == otherAccessPointTitle) {
            return 0
        }
        return accessPointTitle.compareTo(otherAccessPointTitle)
    }

    override fun onBindViewHolder(view: PreferenceViewHolder) {
        var summaryView =
            view.findViewById(android.R.id.summary) as? TextView
        // The summary stub is inflated before super binds, so the base class finds
        // android.R.id.summary whenever a summary is set.
        if (!TextUtils.isEmpty(getSummary()) && summaryView == null) {
            val stub: ViewStub =
                view.findViewById(ResourceIds2.summaryStub) as ViewStub
            stub.inflate()
            summaryView =
                view.findViewById(android.R.id.summary) as? TextView
        }
        super.onBindViewHolder(view)
        val titleView: TextView? =
            view.itemView.findViewById(android.R.id.title)

        // Connectable rows take themed title and summary colors. Other rows get one fixed color
        // for both views.
        if (isConnectable) {
            titleView?.setTextColor(
                CommonUtils.getThemeColor(
                    view.itemView.context,
                    AttrIds.titleTextColor,
                    0
                )
            )
            summaryView?.setTextColor(
                CommonUtils.getThemeColor(
                    view.itemView.context,
                    summaryTint,
                    0
                )
            )
        } else {
            titleView?.setTextColor(-0x777778)
            summaryView?.setTextColor(-0x777778)
        }

        // Cached for the animation starters, which read the view's current drawable. The layout
        // must contain both ImageViews, because the casts are not null-safe.
        iconView = view.findViewById(ResourceIds2.wifiIcon) as ImageView
        val secondarySettings =
            view.findViewById(ResourceIds2.secondarySettings) as ImageView
        if (showButton) {
            secondarySettings.visibility = View.VISIBLE
            secondarySettings.setOnClickListener(this)
        } else {
            secondarySettings.visibility = View.GONE
        }

        updateBandText(view, entry)

        // Stops both animations once the entry is connected, or when isFirstInGroup is false.
        if ((entry.connectedState == WifiEntry.CONNECTED_STATE_CONNECTED) || !isFirstInGroup()) {
            connectingAnimation?.stop()
            connectedAnimation?.stop()
        }

        // While connecting, the connecting icon is set only when no connecting animation is held.
        // In every other state the signal icon is redrawn only when neither animation holds the
        // view's drawable, so an animation in progress is not replaced mid-run.
        if ((entry.connectedState == WifiEntry.CONNECTED_STATE_CONNECTING) && isFirstInGroup()) {
            if (connectingAnimation == null) {
                updateConnectingIcon(iconView, entry)
            }
        } else {
            if ((connectedAnimation == null) and (connectingAnimation == null)) {
                updateWifiIcon(iconView, entry)
            }
        }

        // The row registers itself on every bind so the entry's onUpdated reaches it. onDetached
        // and updateWithEntry unregister it.
        entry.setListener(this)
    }

    override fun onClick(view: View?) {
        // Forwards a click on the secondary button only when a listener is set and
        // DeviceCapability does not block changes to this entry's configuration.
        if (clickListener != null && !DeviceCapability.isNetworkModifyBlocked(
                this.context,
                entry.wifiConfiguration
            )
        ) {
            clickListener!!.onEntryClicked(this)
        }
    }

    interface EntryClickListener {
        fun onEntryClicked(pref: OplusWifiEntryPreference?)
    }

    fun setClickListener(listener: EntryClickListener?) {
        clickListener = listener
    }

    /**
     * Has the same effect as setSummary and resets the tint to the default summary color before
     * setting the text.
     */
    fun setTintedSummary(summary: CharSequence?) {
        summaryTint = AttrIds.summaryTextColor
        super.setSummary(summary)
    }

    override fun setSummary(summary: CharSequence?) {
        // refresh reaches this override through Preference's resource-id overload, so the
        // unavailable summary also gets the default tint.
        summaryTint = AttrIds.summaryTextColor
        super.setSummary(summary)
    }

    fun setShowButton(showButton: Boolean) {
        this.showButton = showButton
    }

    // Always reports false; the key comparison result is not used.
    private fun isFirstInGroup(): Boolean {
        val firstKey = getParent()?.getPreference(0)?.key
        firstKey == key
        return false
    }

    private fun startConnectingAnimation() {
        // Takes the animatable icon from either the current child of a StateListDrawable or the
        // drawable itself, then registers connectingCallback and starts it. If neither is an
        // AnimatedVectorDrawable, nothing runs.
        if (connectingAnimation == null) {
            val drawable = iconView?.drawable
            if (drawable is StateListDrawable) {
                val current = drawable.current
                if (current is AnimatedVectorDrawable) {
                    connectingAnimation = current
                }
            } else if (drawable is AnimatedVectorDrawable) {
                connectingAnimation = drawable
            }
        }
        if (connectingAnimation != null) {
            connectingAnimation?.registerAnimationCallback(connectingCallback)
            connectingAnimation?.start()
        }
    }

    private fun startConnectedAnimation() {
        // Looks one level deeper than the connecting version. It takes the animatable icon from a
        // StateListDrawable's current LevelListDrawable child, or from the drawable itself.
        if (connectedAnimation == null) {
            val drawable = iconView?.drawable
            if (drawable is StateListDrawable) {
                val current = drawable.current
                if (current is LevelListDrawable) {
                    val levelCurrent = current.current
                    if (levelCurrent is AnimatedVectorDrawable) {
                        connectedAnimation = levelCurrent
                    }
                }
            } else if (drawable is AnimatedVectorDrawable) {
                connectedAnimation = drawable
            }
        }
        if (connectedAnimation != null) {
            connectedAnimation?.registerAnimationCallback(connectedCallback)
            connectedAnimation?.start()
        }
    }

    private fun updateBandText(holder: PreferenceViewHolder, entry: WifiEntry) {
        // Shows the band label only when getWlanBandLabel returns 1 and the text built below is
        // non-null; every other case hides the label. For example, an entry on 2.4 and 6 GHz shows
        // "2.4/6GHz", while a 2.4 GHz-only entry builds no text and is hidden.
        val bandMode = SettingsUtils.getWlanBandLabel()
        var stubView =
            holder.findViewById(ResourceIds2.bandLabel) as? TextView
        // The label lives in a ViewStub that is inflated on the first bind. Later binds find the
        // label directly by its id.
        if (stubView == null) {
            (holder.findViewById(ResourceIds2.bandStub) as ViewStub).inflate()
            stubView = holder.findViewById(ResourceIds2.bandLabel) as TextView
        }
        var bandText: String? = null
        if (bandMode == 1) {
            if (entry.is24GHz()) {
                if (entry.is5GHz()) {
                    if (entry.is6GHz()) {
                        bandText = "2.4/5/6GHz"
                    } else {
                        bandText = "2.4/5GHz"
                    }
                } else if (entry.is6GHz()) {
                    bandText = "2.4/6GHz"
                } else {
                    bandText = null
                }
            } else if (entry.is5GHz()) {
                if (entry.is6GHz()) {
                    bandText = "5/6GHz"
                } else {
                    bandText = "5GHz"
                }
            } else if (entry.is6GHz()) {
                bandText = "6GHz"
            }
            if (bandText != null && bandText.length > 0) {
                stubView.text = bandText
                stubView.visibility = View.VISIBLE
                return
            }
        }
        stubView.visibility = View.GONE
    }

    /**
     * Passpoint entries pick a home-provider or other connecting drawable when the feature is on.
     * Other entries map wifiStandard values 4, 5, 6 and 7 to the N, AC, AX and BE drawables when
     * per-standard icons are enabled. Every remaining case uses the generic connecting drawable.
     */
    private fun updateConnectingIcon(imageView: ImageView?, entry: WifiEntry) {
        if (imageView == null) {
            return
        }
        val iconResId: Int
        if (entry is PasspointWifiEntry) {
            if (FeatureOption.isSupportPasspointIcon()) {
                val hnNetwork = entry.wifiConfiguration
                iconResId = if (hnNetwork != null && hnNetwork.isHomeProviderNetwork) {
                    DrawableRes.GL_DRAWABLE_WLAN_CONNECTING_HHW
                } else {
                    DrawableRes.GL_DRAWABLE_WLAN_CONNECTING_PW
                }
            } else {
                iconResId = DrawableRes.GL_DRAWABLE_WLAN_CONNECTING_P
            }
        } else {
            if (wifiStandardMode != 0) {
                if (entry.wifiStandard == 4) {
                    iconResId = DrawableRes.GL_DRAWABLE_WLAN_CONNECTING_N
                } else if (entry.wifiStandard == 5) {
                    iconResId = DrawableRes.GL_DRAWABLE_WLAN_CONNECTING_AC
                } else if (entry.wifiStandard == 6) {
                    iconResId = DrawableRes.GL_DRAWABLE_WLAN_CONNECTING_AX
                } else if (entry.wifiStandard == 7) {
                    iconResId = DrawableRes.GL_DRAWABLE_WLAN_CONNECTING_BE
                } else {
                    iconResId = DrawableRes.GL_DRAWABLE_WLAN_CONNECTING
                }
            } else {
                iconResId = DrawableRes.GL_DRAWABLE_WLAN_CONNECTING
            }
        }
        imageView.setImageResource(iconResId)
        // The state array is merged with the view's own state and selects the open or secured
        // variant from the icon's state list.
        imageView.setImageState(
            if (WifiApiCaller.isOpenSecurity(entry))
                WifiPreferenceUtils.getEmptyIconIds()
            else
                WifiPreferenceUtils.getIconIds(), true
        )
        // The drawable must be set before this call, because the starter reads the animatable
        // child from the ImageView.
        startConnectingAnimation()
    }

    /**
     * Uses the same selection as the connecting icon but with signal drawables, and applies the
     * entry's level as the drawable level.
     */
    private fun updateWifiIcon(imageView: ImageView?, entry: WifiEntry) {
        if (imageView == null) {
            return
        }
        val iconResId: Int
        // A level of -1 gets the common signal icon at level 0 and records 0. It returns before
        // the security state and the connected animation are applied.
        if (entry.level == -1) {
            imageView.setImageResource(DrawableRes.GL_DRAWABLE_WLAN_SIGNAL_COMMON)
            imageView.setImageLevel(0)
            lastLevel = 0
            return
        }
        if (entry is PasspointWifiEntry) {
            if (FeatureOption.isSupportPasspointIcon()) {
                val hnNetwork = entry.wifiConfiguration
                iconResId = if (hnNetwork != null && hnNetwork.isHomeProviderNetwork) {
                    DrawableRes.GL_DRAWABLE_WLAN_SIGNAL_HHW
                } else {
                    DrawableRes.GL_DRAWABLE_WLAN_SIGNAL_PW
                }
            } else {
                iconResId = DrawableRes.GL_DRAWABLE_WLAN_SIGNAL_P
            }
        } else {
            if (wifiStandardMode != 0) {
                if (entry.wifiStandard == 4) {
                    iconResId = DrawableRes.GL_DRAWABLE_WLAN_SIGNAL_N
                } else if (entry.wifiStandard == 5) {
                    iconResId = DrawableRes.GL_DRAWABLE_WLAN_SIGNAL_AC
                } else if (entry.wifiStandard == 6) {
                    iconResId = DrawableRes.GL_DRAWABLE_WLAN_SIGNAL_AX
                } else if (entry.wifiStandard == 7) {
                    iconResId = DrawableRes.GL_DRAWABLE_WLAN_SIGNAL_BE
                } else {
                    iconResId = DrawableRes.GL_DRAWABLE_WLAN_SIGNAL_COMMON
                }
            } else {
                iconResId = DrawableRes.GL_DRAWABLE_WLAN_SIGNAL_COMMON
            }
        }

        imageView.setImageResource(iconResId)
        // lastLevel must match the drawn level so onUpdated can tell when the signal changed.
        lastLevel = entry.level
        imageView.setImageLevel(entry.level)

        imageView.setImageState(
            if (WifiApiCaller.isOpenSecurity(entry))
                WifiPreferenceUtils.getEmptyIconIds()
            else
                WifiPreferenceUtils.getIconIds(), true
        )
        // The connected animation plays only after a connecting cycle has ended, which sets
        // isAnimating, and only if the entry is now connected.
        if (isAnimating && (this.entry.connectedState == WifiEntry.CONNECTED_STATE_CONNECTED) && isFirstInGroup()) {
            startConnectedAnimation()
        }
    }

    override fun onDetached() {
        super.onDetached()
        entry.setListener(null)
    }

    override fun compareTo(other: Preference): Int {
        // Against a preference that is not a Wi-Fi row, this row sorts after it. The exception is
        // the add_network preference: its order is forced to Int.MAX_VALUE and this row sorts
        // before it.
        if (other !is OplusWifiEntryPreference) {
            if ("add_network" == other.key) {
                other.order = Int.MAX_VALUE
                return -1
            }
            return 1
        }
        val another = other.wifiEntry
        // Wi-Fi rows are ordered by these checks in turn: a sortInfoLevel other than -1, then a
        // sortInfoNetworkId other than -1, then Passpoint, then higher sortInfoLevel, then title.
        // For example, with levels 3 and 1, equal network-id status and no Passpoint entry, the
        // level-3 row returns -1 and sorts first.
        if (entry.sortInfoLevel != -1 && another.sortInfoLevel == -1) {
            return -1
        } else if (entry.sortInfoLevel == -1 && another.sortInfoLevel != -1) {
            return 1
        }
        if (entry.sortInfoNetworkId != -1 && another.sortInfoNetworkId == -1) {
            return -1
        } else if (entry.sortInfoNetworkId == -1 && another.sortInfoNetworkId != -1) {
            return 1
        }
        if (entry is com.android.wifitrackerlib.PasspointWifiEntry &&
            another !is PasspointWifiEntry
        ) {
            return -1
        } else if (entry !is com.android.wifitrackerlib.PasspointWifiEntry &&
            another is PasspointWifiEntry
        ) {
            return 1
        }
        if (entry.sortInfoLevel > another.sortInfoLevel) {
            return -1
        } else if (entry.sortInfoLevel < another.sortInfoLevel) {
            return 1
        }

        return compareTitles(entry.title, another.title)
    }

    /**
     * Called by the entry when it changes. refresh updates the enabled state, and a rebind is
     * requested only when the entry is not disconnected and its level differs from the drawn one.
     */
    override fun onUpdated() {
        refresh()
        if (entry.connectedState != WifiEntry.CONNECTED_STATE_DISCONNECTED && lastLevel != entry.level) {
            notifyChanged()
        }
    }

    /**
     * Disables an unconnectable row and sets the unavailable summary. A connectable row keeps its
     * current summary here; updateWithEntry clears it when an entry is rebound.
     */
    fun refresh() {
        val connectable = isConnectable
        setEnabled(connectable)
        if (!connectable) {
            setSummary(StringRes.wifiUnavailable)
        }
    }

    val wifiEntry: WifiEntry
        get() = entry

    fun getCurrentEntry(): WifiEntry {
        return entry
    }

    /**
     * With checkConnectable false this is always true. Otherwise an entry is unconnectable only
     * when it cannot connect, is not saved and cannot disconnect.
     */
    val isConnectable: Boolean
        get() = if (checkConnectable) {
            val wifiEntry = wifiEntry
            val canConnect: Boolean
            if (wifiEntry != null) {
                canConnect = wifiEntry.canConnect()
                (if (canConnect.not() && wifiEntry.isSaved.not())
                    (canConnect || wifiEntry.canDisconnect())
                else
                    true)
            } else
                false
        } else {
            true
        }

    fun getWifiStandardMode(): Int {
        return this.wifiStandardMode
    }

}
