package textview;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text view whose size follows the system font scale only up to a level: level 1 keeps the
 * size of scale 1.0, each higher level lets the text grow one font-scale step further. The
 * colour and the rest are set by the caller as on any TextView.
 */
public class ColorChangeTextView extends TextView {
    private static final float[] LEVEL_SCALES = {1.0f, 1.15f, 1.3f, 1.5f, 2.0f};

    private int mLevel;

    public ColorChangeTextView(Context context) {
        super(context);
    }

    public void setColorChangeTextLevel(int level) {
        mLevel = level;
    }

    /**
     * Takes a size in pixels as the system font scale made it and applies the scale, capped by
     * the level when one is set.
     */
    @Override
    public void setTextSize(float size) {
        if (mLevel <= 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            return;
        }
        float fontScale = getResources().getConfiguration().fontScale;
        float maxScale = LEVEL_SCALES[Math.min(mLevel, LEVEL_SCALES.length) - 1];
        float scale = Math.min(fontScale, maxScale);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / fontScale * scale);
    }
}
