// Stand-in for the UI library's shape helper: rounded-rectangle paths.
package com.garberex.appcompat.roundRect;

import android.graphics.Path;
import android.graphics.RectF;

public final class COUIShapePath {
    private COUIShapePath() {
    }

    /**
     * Resets the path to a rectangle with all four corners rounded by the radius (kept within half
     * the shorter side) and returns it.
     */
    public static Path getRoundRectPath(Path path, RectF rect, float radius) {
        float r = Math.max(0f, Math.min(radius, Math.min(rect.width(), rect.height()) / 2f));
        path.reset();
        path.addRoundRect(rect, r, r, Path.Direction.CW);
        return path;
    }
}
