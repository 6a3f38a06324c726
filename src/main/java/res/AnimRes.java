/*
 * Names the app's fade-in and fade-out animations, each with a right-to-left variant, as resource
 * id constants.
 */
package res;

import com.oplus.wirelesssettings.R;

/**
 * Fade animations for views.
 */
public final class AnimRes {
    public static final int fadeIn = R.anim.fade_in;
    public static final int fadeInRtl = R.anim.fade_in_rtl;
    public static final int fadeOut = R.anim.fade_out;
    public static final int fadeOutRtl = R.anim.fade_out_rtl;
}
