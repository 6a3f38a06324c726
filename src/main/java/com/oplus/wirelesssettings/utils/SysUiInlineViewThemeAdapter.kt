/*
 * Restyles Wi-Fi preference rows with colors from the SystemUI package when a theme override is
 * active. SysUiThemeConfig opens a package context for com.android.systemui and reads the theme
 * UUID setting to decide whether to restyle at all. The two category subclasses call
 * applyThemeToPreference after their normal bind, and applyThemeToViewHolder handles ordinary
 * rows; both return at once when no override is active. Each apply helper looks up a color by
 * resource name in the SystemUI package through ColorResourceHelper, so the colors follow that
 * package's resources.
 */
package com.oplus.wirelesssettings.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.provider.Settings
import android.util.AttributeSet
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.oplus.wirelesssettings.DimenRes
import com.oplus.wirelesssettings.ResourceIds2
import com.oplus.wirelesssettings.dependent.ProgressCategory

object SysUiInlineViewThemeAdapter {

    /**
     * Theme UUID values that mean no theme override is active.
     */
    @JvmStatic
    fun getFallbackValues(): Array<String?> {
        return fallbackValues
    }

    /**
     * null covers an unset setting, since Settings.Secure.getString returns null for a missing
     * key.
     */
    private val fallbackValues: Array<String?> = arrayOf(null, "-1")

    /**
     * Theme configuration for SystemUI styling.
     */
    class SysUiThemeConfig(context: Context) {
        // Resources resolved through this context come from the SystemUI package, not this app;
        // createPackageContext throws NameNotFoundException when that package is absent.
        val systemUiContext: Context = context.createPackageContext(
            "com.android.systemui",
            Context.CONTEXT_IGNORE_SECURITY or Context.CONTEXT_INCLUDE_CODE
        )

        // Any value other than null or "-1" means an override: a UUID string gives true, while an
        // absent setting gives false.
        val isThemeOverride: Boolean = !getFallbackValues().contains(
            Settings.Secure.getString(context.contentResolver, "persist.sys.oppo.theme_uuid")
        )

        init {
            Log.d("SysUiInlineViewThemeAdapter",
                "SysUiThemeConfig.init: isThemeOverride=${this.isThemeOverride}")
        }
    }

    /**
     * PreferenceCategory that applies SysUI styling when bound.
     */
    class SysUiInlinePreferenceCategory(
        context: Context,
        attrs: AttributeSet?,
        private val mSysUiThemeConfig: SysUiThemeConfig
    ) : COUIPreferenceCategory(context, attrs) {

        /**
         * super binds first, so its default styling is what gets overwritten and not the reverse.
         */
        override fun onBindViewHolder(holder: PreferenceViewHolder) {
            super.onBindViewHolder(holder)
            applyThemeToPreference(mSysUiThemeConfig, holder)
        }
    }

    /**
     * ProgressCategory that applies SysUI styling when bound.
     */
    class SysUiInlineProgressCategory(
        context: Context,
        attrs: AttributeSet?,
        private val mSysUiThemeConfig: SysUiThemeConfig
    ) : ProgressCategory(context, attrs) {

        override fun onBindViewHolder(holder: PreferenceViewHolder) {
            super.onBindViewHolder(holder)
            applyThemeToPreference(mSysUiThemeConfig, holder)
        }
    }

    /**
     * Applies SysUI theme to preference elements.
     */
    @JvmStatic
    fun applyThemeToPreference(config: SysUiThemeConfig, viewHolder: PreferenceViewHolder) {
        // Category rows recolor only the title and the category action text; other views keep
        // their default theme.
        if (!config.isThemeOverride) return

        (viewHolder.findViewById(android.R.id.title) as? TextView)?.apply {
            applyDetailTitleColor(config.systemUiContext, this)
        }

        (viewHolder.findViewById(ResourceIds2.categoryActionText) as? TextView)?.apply {
            applyPressableTextColor(config.systemUiContext, this)
        }
    }

    /**
     * Applies SysUI theme to view holder elements.
     */
    @JvmStatic
    fun applyThemeToViewHolder(config: SysUiThemeConfig, viewHolder: PreferenceViewHolder) {
        // Each view is found and cast with as?, so a row that has no icon, tag or action text
        // simply skips that step.
        if (!config.isThemeOverride) return

        (viewHolder.findViewById(android.R.id.icon) as? ImageView)?.apply {
            applyIconTint(config.systemUiContext, this)
        }

        (viewHolder.findViewById(ResourceIds2.widgetIcon) as? ImageView)?.apply {
            applyIconTint(config.systemUiContext, this)
        }

        (viewHolder.findViewById(android.R.id.title) as? TextView)?.apply {
            // Ordinary rows take the SystemUI title color, whereas category rows in
            // applyThemeToPreference take the detail title color.
            applyTitleColor(config.systemUiContext, this)
        }

        (viewHolder.findViewById(ResourceIds2.tagText) as? TextView)?.apply {
            applySecondaryTextBackground(config.systemUiContext, this)
        }

        (viewHolder.findViewById(android.R.id.summary) as? TextView)?.apply {
            applySummaryColor(config.systemUiContext, this)
        }

        (viewHolder.findViewById(ResourceIds2.actionText) as? TextView)?.apply {
            applyPrimaryBlueTextColor(config.systemUiContext, this)
        }

        (viewHolder.itemView as? COUICardListSelectedItemLayout)?.apply {
            applyCardBackground(config.systemUiContext, this)
        }
    }


    /**
     * Applies pressable text color with state management.
     */
    @JvmStatic
    fun applyPressableTextColor(systemUiContext: Context, textView: TextView) {
        // ColorStateList uses the first state set that matches. Pressed must therefore come before
        // the empty set, which matches every state; reversing them would show blue while pressed
        // too.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf()
        )
        val colors = intArrayOf(
            systemUiContext.getColor(
                ColorResourceHelper.getColorResourceId(systemUiContext, "coui_color_press_background")
            ),
            systemUiContext.getColor(
                ColorResourceHelper.getColorResourceId(systemUiContext, "coui_color_primary_blue")
            )
        )
        textView.setTextColor(ColorStateList(states, colors))
    }

    /**
     * Applies detail title color from SysUI resources.
     */
    @JvmStatic
    fun applyDetailTitleColor(systemUiContext: Context, textView: TextView) {
        textView.setTextColor(
            systemUiContext.getColor(
                ColorResourceHelper.getColorResourceId(systemUiContext, "status_bar_qs_detail_items_title_color")
            )
        )
    }

    /**
     * Applies primary blue color to text.
     */
    @JvmStatic
    fun applyPrimaryBlueTextColor(systemUiContext: Context, textView: TextView) {
        textView.setTextColor(
            systemUiContext.getColor(
                ColorResourceHelper.getColorResourceId(systemUiContext, "coui_color_primary_blue")
            )
        )
    }

    /**
     * Applies secondary text color and background.
     */
    @JvmStatic
    fun applySecondaryTextBackground(systemUiContext: Context, textView: TextView) {
        textView.setTextColor(
            systemUiContext.getColor(
                ColorResourceHelper.getColorResourceId(systemUiContext, "coui_color_secondary_neutral")
            )
        )

        val pressColorId = ColorResourceHelper.getColorResourceId(systemUiContext, "coui_color_press_background")
        // The corner radius comes from this app's resources, while the colors come from SystemUI.
        val cornerRadius = textView.resources.getDimension(DimenRes.tagCornerRadius)

        textView.background = ShapeDrawable(
            RoundRectShape(
                floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius, cornerRadius, cornerRadius),
                null,
                null
            )
        ).apply {
            paint.color = systemUiContext.getColor(pressColorId)
        }
    }

    /**
     * Applies icon tint from SysUI theme.
     */
    @JvmStatic
    fun applyIconTint(systemUiContext: Context, imageView: ImageView) {
        // valueOf builds a list with one color, so the icon has the same tint in every state.
        imageView.imageTintList = ColorStateList.valueOf(
            systemUiContext.getColor(
                ColorResourceHelper.getColorResourceId(systemUiContext, "status_bar_qs_detail_item_icon")
            )
        )
    }

    /**
     * Applies card background colors.
     */
    @JvmStatic
    fun applyCardBackground(systemUiContext: Context, layout: COUICardListSelectedItemLayout) {
        val backgroundColorId = ColorResourceHelper.getColorResourceId(systemUiContext, "coui_color_card_background")
        val pressedColorId = ColorResourceHelper.getColorResourceId(systemUiContext, "coui_color_card_pressed")

        layout.setBackgroundAnimationEnabled(false)
        // The pressed state is added before the catch-all empty state because StateListDrawable
        // also uses the first match.
        layout.background = StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_pressed),
                ColorDrawable(systemUiContext.getColor(pressedColorId))
            )
            addState(
                intArrayOf(),
                ColorDrawable(systemUiContext.getColor(backgroundColorId))
            )
        }
    }

    /**
     * Applies summary text color.
     */
    @JvmStatic
    fun applySummaryColor(systemUiContext: Context, textView: TextView) {
        textView.setTextColor(
            systemUiContext.getColor(
                ColorResourceHelper.getColorResourceId(systemUiContext, "status_bar_qs_detail_item_summary_color")
            )
        )
    }

    /**
     * Applies title text color.
     */
    @JvmStatic
    fun applyTitleColor(systemUiContext: Context, textView: TextView) {
        textView.setTextColor(
            systemUiContext.getColor(
                ColorResourceHelper.getColorResourceId(systemUiContext, "status_bar_qs_detail_title_color")
            )
        )
    }
}
