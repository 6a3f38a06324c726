/*
 * Shows an explanatory text chosen from device type and two network-sharing capability flags,
 * optionally followed by a tappable link that opens a configured address in a browser. On each
 * bind, the content TextView gets its text from getContent and a LinkMovementMethod so the
 * embedded span receives taps. A tip block is also revealed when account skip is off and
 * different-account sharing is supported. The browser package is resolved once, lazily, and shared
 * by getContent and buildSampleIntent, which both check the same address-and-browser conditions.
 * BrowserLinkSpan holds the preference weakly and routes clicks to openSampleLink, which builds a
 * fresh intent each time.
 */
package com.oplus.wirelesssettings.widget

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import wifi.DeviceCapability
import brand.config.WirelessConfig
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.anim.EffectiveAnimationView
import com.oplus.wirelesssettings.AttrIds
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.LayoutRes
import com.oplus.wirelesssettings.ResourceIds2
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import java.lang.ref.WeakReference

class ValreriaShareSamplePreference : COUIPreference {
    private var animationView: EffectiveAnimationView? = null
    /**
     * Kotlin lazy caches whatever findBrowserPkg returns, including null, so the lookup runs at
     * most once per instance and a browser installed afterwards is not seen by this preference.
     */
    private val browserPkgLazy: String? by lazy {
        findBrowserPkg()
    }

    constructor(context: Context) : super(context) {
        initLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initLayout(context)
    }

    /**
     * Every constructor funnels here so the layout and title are the same whichever inflation path
     * created the preference.
     */
    private fun initLayout(context: Context) {
        layoutResource = LayoutRes.preference_valreria_share_sample
        title = context.getString(StringRes.valreria_share_sample_title)
    }

    /**
     * Builds the intent that opens the configured sample link in a browser.
     * Returned intent is null when no link is configured or no browser is available.
     */
    private fun buildSampleIntent(): Intent? {
        val uriString = FeatureOption.getValreriaMoreAddress()
        if (TextUtils.isEmpty(uriString)) {
            return null
        }
        val browserPkg = getCachedBrowserPkg() ?: return null
        // setPackage limits resolution to activities of the resolved browser package, so the
        // address is not offered to other apps that handle VIEW intents.
        return Intent(Intent.ACTION_VIEW, Uri.parse(uriString)).apply {
            setPackage(browserPkg)
        }
    }

    /**
     * Finds the browser package used to open the sample link.
     *
     * @return browser package name or null when none found
     */
    private fun findBrowserPkg(): String? {
        val context = WirelessSettingsApp.getAppContext()
        // The package from the config is used only when it is actually installed; otherwise the
        // code falls through to a package manager query.
        val predefinedPkg = WirelessConfig.getPkgNameFromConfig(
            context,
            5
        )
        if (CommonUtils.isPackageInstalled(context, predefinedPkg)) {
            WirelessLogUtils.logDebugIfEnabled(
                WIFI_VALRERIA_TAG,
                "getBrowserPkg, o's browser"
            )
            return predefinedPkg
        }
        val pm = context.packageManager
        // A browsable VIEW intent with a bare http scheme matches apps that declare they can open
        // web links, without depending on the configured address.
        val intent = Intent(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            data = Uri.parse("http://")
        }
        // The first result with a non-null package name is returned, in whatever order the package
        // manager lists them; an empty or null list leads to the null return below.
        val pkgResolveInfo = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS)
        if (!pkgResolveInfo.isNullOrEmpty()) {
            for (info in pkgResolveInfo) {
                if (info?.activityInfo?.packageName != null) {
                    WirelessLogUtils.logDebugIfEnabled(
                        WIFI_VALRERIA_TAG,
                        "getBrowserPkg, find the default browser, " +
                                WirelessLogUtils.maskIfEnabled(info.activityInfo.packageName)
                    )
                    return info.activityInfo.packageName
                }
            }
        }
        WirelessLogUtils.logDebugIfEnabled(WIFI_VALRERIA_TAG, "getBrowserPkg, no browser")
        return null
    }

    private fun getContent(): CharSequence {
        val allowShare = DeviceCapability.isVirtualCommNetworkAllowed()
        val supportDiffAccount = DeviceCapability.isSupportDifferentAccountShareNetwork()

        // Account skip takes precedence over both flags; otherwise each combination picks its own
        // string, e.g. allowShare false and supportDiffAccount true gives the diff_account
        // variant, and both false fall to the default. The tablet and phone branches have the same
        // structure with different strings.
        val contentText = when {
            FeatureOption.isTabletDevice() -> {
                when {
                    FeatureOption.isValreriaAccountSkip() -> context.getString(StringRes.valreria_share_sample_tablet_account_skip)
                    allowShare && supportDiffAccount -> context.getString(StringRes.valreria_share_sample_tablet_allowed_diff_account)
                    !allowShare && supportDiffAccount -> context.getString(StringRes.valreria_share_sample_tablet_diff_account)
                    allowShare && !supportDiffAccount -> context.getString(StringRes.valreria_share_sample_tablet_allowed)
                    else -> context.getString(StringRes.valreria_share_sample_tablet_default)
                }
            }
            else -> when {
                FeatureOption.isValreriaAccountSkip() -> context.getString(StringRes.valreria_share_sample_account_skip)
                allowShare && supportDiffAccount -> context.getString(StringRes.valreria_share_sample_allowed_diff_account)
                !allowShare && supportDiffAccount -> context.getString(StringRes.valreria_share_sample_diff_account)
                allowShare && !supportDiffAccount -> context.getString(StringRes.valreria_share_sample_allowed)
                else -> context.getString(StringRes.valreria_share_sample_default)
            }
        }

        var fullText = contentText
        // The link is appended only under the same two conditions buildSampleIntent checks, so a
        // shown link normally has an intent to launch.
        if (!TextUtils.isEmpty(FeatureOption.getValreriaMoreAddress()) && getCachedBrowserPkg() != null) {
            fullText = "$contentText ${context.getString(StringRes.valreria_share_sample_more_link)} "
        }

        // The link text sits between the two added spaces
        val spanStart = contentText.length + 1
        // Worked example: content "Abc" (length 3) and link "More" give fullText "Abc More "
        // (length 9), so spanStart is 4 and spanEnd is 8, covering exactly "More" and not the
        // trailing space.
        val spanEnd = fullText.length - 1
        // Equal lengths mean nothing was appended, so the plain string is returned and no span is
        // created.
        if (fullText.length == contentText.length) {
            return fullText
        }
        val spanString = SpannableStringBuilder(fullText)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the link from becoming
        // part of it.
        spanString.setSpan(BrowserLinkSpan(this), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spanString
    }

    private fun getCachedBrowserPkg(): String? {
        return browserPkgLazy
    }

    /**
     * Building the intent on each click means a cleared address or missing browser results in no
     * launch at all, and the application context is used rather than the preference's context.
     */
    private fun openSampleLink() {
        buildSampleIntent()?.let { intent ->
            CommonUtils.startActivitySafely(WirelessSettingsApp.getAppContext(), intent)
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        animationView = holder.findViewById(ResourceIds2.sample_animation_view)
                as EffectiveAnimationView
        val content = holder.findViewById(ResourceIds2.sample_content) as? TextView
        content?.let {
            it.text = getContent()
            // Without LinkMovementMethod the ClickableSpan would be drawn but would never receive
            // touch events.
            it.movementMethod = LinkMovementMethod.getInstance()
        }
        // Tip views are only ever made visible here; when the condition fails, their visibility is
        // left as the layout defines it.
        if (!FeatureOption.isValreriaAccountSkip() &&
            DeviceCapability.isSupportDifferentAccountShareNetwork()
        ) {
            val tipTitle = holder.findViewById(ResourceIds2.share_tip_title) as? TextView
            tipTitle?.visibility = View.VISIBLE
            val tipSummary = holder.findViewById(ResourceIds2.share_tip_summary) as? TextView
            tipSummary?.visibility = View.VISIBLE
            val tipContent = holder.findViewById(ResourceIds2.share_tip_content) as? TextView
            tipContent?.let {
                it.visibility = View.VISIBLE
                // The tip string depends on tablet versus phone and on whether virtual network
                // sharing is allowed, giving one of four strings.
                val sid = when {
                    FeatureOption.isTabletDevice() -> {
                        if (DeviceCapability.isVirtualCommNetworkAllowed()) {
                            StringRes.valreria_share_tip_tablet_allowed
                        } else {
                            StringRes.valreria_share_tip_tablet
                        }
                    }
                    else -> {
                        if (DeviceCapability.isVirtualCommNetworkAllowed()) {
                            StringRes.valreria_share_tip_allowed
                        } else {
                            StringRes.valreria_share_tip
                        }
                    }
                }
                it.text = context.getString(sid)
            }
        }
    }

    /**
     * The TextView keeps the spanned text, and the weak reference keeps that text from holding the
     * preference alive.
     */
    private class BrowserLinkSpan(
        preference: ValreriaShareSamplePreference
    ) : ClickableSpan() {
        private val preferenceRef = WeakReference(preference)

        override fun onClick(widget: View) {
            preferenceRef.get()?.openSampleLink()
        }

        /**
         * When the preference has been collected, only the default draw state from super applies;
         * otherwise the color comes from the themed link_color attribute and the underline is
         * removed.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            val pref = preferenceRef.get() ?: return
            ds.color = CommonUtils.getThemeColor(
                pref.context,
                AttrIds.link_color,
                0
            )
            ds.isUnderlineText = false
        }
    }

    companion object {
        private const val WIFI_VALRERIA_TAG = "WS_WLAN_ValreriaShareSamplePreference"
    }
}
