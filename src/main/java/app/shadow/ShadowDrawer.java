/*
 * Paints soft shadow pieces for a rounded shape. drawCornerShadow fills an arc with a radial
 * gradient, and drawEdgeShadow fills a strip with a linear gradient. Both fade through the three
 * alpha levels that setShadowColor derives from one color. The gradient color and position arrays
 * are static and are refilled on every draw call. Both draw methods change the caller's bounds in
 * place and apply the matrix between save and restore.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowDrawer {
    private static final int[] linearColors = new int[3];
    private static final float[] linearPositions = new float[] {0.0F, 0.5F, 1.0F};
    private final Paint basePaint;
    private final Paint arcPaint;
    private final Paint rectPaint;
    private static final int[] radialColors = new int[4];
    /**
     * Entries 1 and 2 are overwritten on each corner draw from the shadow size and radius.
     */
    private static final float[] radialPositions = new float[] {0.0F, 0.0F, 0.5F, 1.0F};
    private final Path path = new Path();
    private int darkColor;
    private int mediumColor;
    private int clearColor;
    /**
     * Color 0 is fully transparent.
     */
    private Paint clipPaint = new Paint();

    public ShadowDrawer() {
        this(Color.BLACK);
    }

    public ShadowDrawer(int color) {
        this.basePaint = new Paint();
        this.setShadowColor(color);
        this.clipPaint.setColor(0);
        this.arcPaint = new Paint(4);
        this.arcPaint.setStyle(Paint.Style.FILL);
        // The copy gives rectPaint the same flags and fill style as arcPaint.
        this.rectPaint = new Paint(this.arcPaint);
    }

    public void drawCornerShadow(Canvas canvas, Matrix matrix, RectF bounds, int shadowSize, float startAngle, float sweepAngle) {
        // A negative sweep selects highlight mode: colors run clear to dark outward, nothing is
        // clipped, and bounds stay unchanged. Otherwise the wedge path is built from the original
        // bounds, and bounds then grow by shadowSize on every side.
        boolean drawHighlight = sweepAngle < 0.0F;
        Path path = this.path;
        float inset;
        if (drawHighlight) {
            radialColors[0] = 0;
            radialColors[1] = this.clearColor;
            radialColors[2] = this.mediumColor;
            radialColors[3] = this.darkColor;
        } else {
            path.rewind();
            path.moveTo(bounds.centerX(), bounds.centerY());
            path.arcTo(bounds, startAngle, sweepAngle);
            path.close();
            inset = -shadowSize;
            bounds.inset(inset, inset);
            radialColors[0] = 0;
            radialColors[1] = this.darkColor;
            radialColors[2] = this.mediumColor;
            radialColors[3] = this.clearColor;
        }

        // A zero or negative radius draws nothing.
        float radius = bounds.width() / 2.0F;
        if (radius <= 0.0F) {
        } else {
            // Example: width 40 gives radius 20, and with shadowSize 8 the inset is 1 - 8/20 =
            // 0.6. The stops then fall at 0, 0.6, 0.8 and 1.0, so the shadow band fills the outer
            // 40% of the radius.
            inset = 1.0F - (float)shadowSize / radius;
            radialPositions[1] = inset;
            radialPositions[2] = inset + (1.0F - inset) / 2.0F;
            RadialGradient shader = new RadialGradient(bounds.centerX(), bounds.centerY(), radius, radialColors, radialPositions, Shader.TileMode.CLAMP);
            this.arcPaint.setShader(shader);
            canvas.save();
            canvas.concat(matrix);
            // Scaling y by height/width stretches the circular gradient into an ellipse for
            // non-square bounds.
            canvas.scale(1.0F, bounds.height() / bounds.width());
            if (!drawHighlight) {
                // Clipping out the wedge keeps the shadow from being painted under the shape
                // itself.
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                canvas.drawPath(path, this.clipPaint);
            }

            canvas.drawArc(bounds, startAngle, sweepAngle, true, this.arcPaint);
            canvas.restore();
        }
    }

    public void drawEdgeShadow(Canvas canvas, Matrix matrix, RectF bounds, int shadowSize) {
        // Bottom grows and the rectangle then shifts up, so only the top moves. For example, top
        // 10 and bottom 20 with shadowSize 5 become top 5 and bottom 20, and the gradient runs
        // clear at the top to dark at the bottom.
        bounds.bottom += shadowSize;
        bounds.offset(0.0F, (float)(-shadowSize));
        linearColors[0] = this.clearColor;
        linearColors[1] = this.mediumColor;
        linearColors[2] = this.darkColor;
        Shader shader = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, linearColors, linearPositions, Shader.TileMode.CLAMP);
        this.rectPaint.setShader(shader);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(bounds, this.rectPaint);
        canvas.restore();
    }

    public Paint getBasePaint() {
        return this.basePaint;
    }

    public void setShadowColor(int shadowColor) {
        // Only the alpha of the given color is replaced, with 68, 20 and 0 out of 255. basePaint
        // takes the darkest of the three.
        this.darkColor = ColorUtils.setAlphaComponent(shadowColor, 68);
        this.mediumColor = ColorUtils.setAlphaComponent(shadowColor, 20);
        this.clearColor = ColorUtils.setAlphaComponent(shadowColor, 0);
        this.basePaint.setColor(this.darkColor);
    }
}
