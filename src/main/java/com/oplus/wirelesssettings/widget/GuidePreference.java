/*
 * Shows a guide row with a summary text and an animation, both chosen by setGuideType. Type 0 uses
 * a default summary and a theme animation resource. Type 1 first looks for a day or night JSON
 * animation file under the product directory and falls back to a resource chosen by where the NFC
 * antenna sits. Binding styles the summary, hides it when empty, and plays the file if one was
 * found, otherwise the resource.
 */
package com.oplus.wirelesssettings.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.wirelesssettings.DimenRes;
import com.oplus.wirelesssettings.LayoutRes;
import com.oplus.wirelesssettings.ResourceIds;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.utils.NfcUtils;
import com.oplus.wirelesssettings.utils.ReflectHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class GuidePreference extends COUIPreference {
    private CharSequence summary;
    private EffectiveAnimationView animationView;
    private int animationRes;
    /**
     * -1 matches neither handled type, so the first setGuideType call with 0 or 1 always applies.
     */
    private int guideType = -1;
    /**
     * When non-null, this takes priority over animationRes at bind time; type 0 clears it.
     */
    private File animationFile = null;

    public GuidePreference(Context context) {
        super(context);
        initLayout(context);
    }

    public GuidePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public GuidePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private File getAnimationFile(Context context, File productDir) {
        String settingsDir = productDir + "/etc/settings";
        int uiMode = context.getResources().getConfiguration().uiMode;
        // Uses the standard night-mode mask and night value of Configuration.uiMode, so the dark
        // JSON file is chosen only in night mode.
        boolean isNightMode = ((uiMode & 0x30) == 0x20);
        String fileType = isNightMode ? "nfc_payment_animation_dark.json" : "nfc_payment_animation_light.json";
        // For a product directory D, this gives D/etc/settings/nfc_payment_animation_dark.json at
        // night and the _light.json name otherwise.
        return new File(settingsDir, fileType);
    }

    private void initLayout(Context context) {
        setLayoutResource(LayoutRes.guideLayout);
        int resId = StringRes.guideDefaultSummary;
        setSummaryRes(resId);
    }

    private void updateAnimationRes() {
        int res;
        switch (guideType) {
            case 0:
                // Clearing the file here stops a payment animation found earlier from overriding
                // the default theme resource.
                animationFile = null;
                res = ResourceIds.themeDefault;
                break;
            case 1:
                // When the JSON file exists, animationRes is left as it was, since the file is
                // used instead at bind time.
                if (loadPaymentAnimation(getContext(), guideType)) {
                    return;
                }
                res = NfcUtils.isNfcAntennaArea("bottom") ? ResourceIds.themeWizard : ResourceIds.themeWizardAlt;
                break;
            default:
                // Unknown types keep whatever animation was set before.
                return;
        }
        animationRes = res;
    }

    private boolean loadPaymentAnimation(Context context, int type) {
        if (context == null) {
            return false;
        }

        if (type == 1) {
            String method = "getMyProductDirectory";
            // The product directory is fetched by reflection, and anything other than a File
            // result, including null, counts as no file.
            Object productDir = ReflectHelper.invokeStaticMethod("com.oplus.os.OplusEnvironment", method, null, null);
            if (productDir instanceof File) {
                File animationFile = getAnimationFile(context, (File) productDir);
                if (animationFile.exists()) {
                    this.animationFile = animationFile;
                    WirelessLogUtils.logDebugIfEnabled("WS_GuidePreference", "initPaymentAnimationRes, exists json file.");
                    return true;
                } else {
                    WirelessLogUtils.logDebugIfEnabled("WS_GuidePreference", "initPaymentAnimationRes, no json file.");
                }
            } else {
                WirelessLogUtils.logDebugIfEnabled("WS_GuidePreference", "initPaymentAnimationRes, getMyProductDirectory: not file.");
            }
        }

        return false;
    }

    public CharSequence getGuideSummary() {
        return this.summary;
    }

    public void setSummaryRes(int summaryResId) {
        CharSequence summary = getContext().getString(summaryResId);
        setSummaryText(summary);
    }

    public void setSummaryText(CharSequence summary) {
        // Calls notifyChanged only on an actual change, so setting the same text again does not
        // trigger a rebind.
        if ((summary == null && this.summary != null) || (summary != null && !summary.equals(this.summary))) {
            this.summary = summary;
            notifyChanged();
        }
    }

    public void setGuideType(int type) {
        // Repeating the current type is a no-op, which avoids reloading strings and checking the
        // file system again.
        if (guideType == type) {
            return;
        }

        guideType = type;
        int resId;
        switch (guideType) {
            case 0:
                resId = StringRes.guideSummaryType0;
                setSummaryRes(resId);
                break;
            case 1:
                resId = StringRes.guideSummaryType1;
                setSummaryRes(resId);
                break;
        }
        updateAnimationRes();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView textView = (TextView) holder.findViewById(ResourceIds2.guideSummaryText);
        if (textView != null) {
            textView.setLineSpacing(0, 1.2F);
            float textSize = getContext().getResources().getDimension(DimenRes.guideTextSize);
            // Converts pixels to sp, because setTextSize(float) treats its argument as sp; for
            // example, 48 px at density 3.0 becomes 16 sp.
            float sp = textSize / getContext().getResources().getDisplayMetrics().density;
            textView.setTextSize(sp);
            int visible = View.GONE;
            CharSequence summary = getGuideSummary();
            if (!TextUtils.isEmpty(summary)) {
                textView.setText(summary);
                visible = View.VISIBLE;
            }
            textView.setVisibility(visible);
        }
        animationView = (EffectiveAnimationView) holder.findViewById(ResourceIds2.guideAnimation);
        int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
        // On screens 720 px wide or narrower, the animation gets a fixed 656 by 546 pixel frame.
        if (widthPixels <= 720) {
            WirelessLogUtils.logDebugIfEnabled("WS_GuidePreference", "get widthPixels" + widthPixels);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(656, 546);
            animationView.setLayoutParams(lp);
        }
        if (animationView != null) {
            if (this.animationFile != null) {
                try {
                    // The opened stream goes straight to the view; a file that has disappeared
                    // since loadPaymentAnimation checked it is only logged, and no animation is
                    // set.
                    animationView.setAnimation(new FileInputStream(this.animationFile), null);
                } catch (FileNotFoundException e) {
                    WirelessLogUtils.logDebugIfEnabled("WS_GuidePreference", "onBindViewHolder, json file not found.");
                }
            } else if (animationRes != 0) {
                animationView.setAnimation(animationRes);
            }
        }
    }
}
