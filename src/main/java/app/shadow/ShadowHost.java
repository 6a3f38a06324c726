/*
 * Receives shadow padding and a background, and reports whether its shadow is visible.
 */
package app.shadow;

import android.graphics.drawable.Drawable;

public interface ShadowHost {
    void setShadowPadding(int left, int top, int right, int bottom);

    void setShadowBackground(Drawable drawable);

    boolean isShadowVisible();
}
