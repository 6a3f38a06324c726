package app.graphics;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

import androidx.core.math.MathUtils;

/**
 * ClampedPaint overrides two Paint setters: alpha is clamped, and text locale changes
 * have no effect.
 */
public class ClampedPaint extends Paint {

    public ClampedPaint() {
        super();
    }

    public ClampedPaint(int flags) {
        super(flags);
    }

    /**
     * Each mode constructor gives the instance its own new PorterDuffXfermode.
     */
    public ClampedPaint(PorterDuff.Mode mode) {
        super();
        setXfermode(new PorterDuffXfermode(mode));
    }

    public ClampedPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }

    /**
     * Every alpha is clamped to bounds 0 and 255 before Paint stores it.
     */
    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(MathUtils.clamp(alpha, 0, 255));
    }

    // Text locales are deliberately ignored.
    @Override
    public void setTextLocales(LocaleList locales) {
    }
}
