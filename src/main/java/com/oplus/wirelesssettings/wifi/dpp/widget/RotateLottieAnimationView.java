/*
 * Draws the current drawable turned by an angle that changes either at once or by animating the
 * shorter way round at 270 degrees per second. rotateTo records the target and, when animating,
 * the start angle, start time, direction and end time. onDraw derives currentAngle from the
 * elapsed time and keeps invalidating until the end time, then snaps to the target.
 */
package com.oplus.wirelesssettings.wifi.dpp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.oplus.anim.EffectiveAnimationView;

public class RotateLottieAnimationView extends EffectiveAnimationView {
    private int currentAngle = 0;      // Current rotation angle

    private int startAngle = 0;        // Rotation start angle
    private int targetAngle = 0;       // Rotation end angle
    private boolean clockwise = false; // Clockwise rotation
    private boolean animating = true;  // Whether an animation is currently in use
    private long animStartTime = 0;    // Animation start time
    private long animEndTime = 0;      // Animation end time

    // Rotation time in ms
    private static final int ROTATE_ANIMATION_DURATION = 1000;
    // Degrees rotated per ROTATE_ANIMATION_DURATION
    private static final int ROTATE_ANIMATION_DEGREE = 270;

    public RotateLottieAnimationView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void rotateTo(int angle, boolean animation) {
        // When the view is not visible, the rotation is applied immediately without animation.
        if (getVisibility() == View.VISIBLE) {
            this.animating = animation;
        } else {
            this.animating = false;
        }

        //If angle is negative, it will be conver to positive value.
        if (angle >= 0) {
            angle %= 360;
        } else {
            // Example: -90 becomes -90 + 360 = 270.
            angle = angle % 360 + 360;
        }

        // If new target is the same as current, ignore it.
        if (angle == this.targetAngle) {
            return;
        }

        this.targetAngle = angle;
        if (animating) {
            this.startAngle = this.currentAngle;
            this.animStartTime = AnimationUtils.currentAnimationTimeMillis();

            // The difference is brought into the range above -180 up to 180 so the shorter way is
            // taken. From 0 to 270, diff 270 becomes -90, so the turn is counter-clockwise and
            // ends 90 * 1000 / 270 = 333 ms later.
            int diff = angle - this.currentAngle;
            if (diff < 0) {
                diff += 360;
            }
            if (diff > 180) {
                diff -= 360;
            }
            this.clockwise = (diff >= 0);

            this.animEndTime = this.animStartTime + Math.abs(diff) * 1000 / ROTATE_ANIMATION_DEGREE;
        } else {
            this.currentAngle = angle;
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }

        Rect bounds = d.getBounds();
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;

        if (w == 0 || h == 0) {
            return;
        }

        // Example: 150 ms into that turn from 0, the angle is 0 - 150 * 270 / 1000 = -40, stored
        // as 320.
        if (this.currentAngle != this.targetAngle) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < this.animEndTime) {
                long deltaTime = (time - this.animStartTime);
                int deltaAngle = (int) deltaTime;
                if (!this.clockwise) {
                    deltaAngle = -deltaAngle;
                }

                int ca = (this.startAngle + deltaAngle * ROTATE_ANIMATION_DEGREE / ROTATE_ANIMATION_DURATION);
                this.currentAngle = ca >= 0 ? (ca % 360) : ((ca % 360) + 360);
                invalidate();
            } else {
                this.currentAngle = this.targetAngle;
            }
        }

        int pl = getPaddingLeft();
        int pt = getPaddingTop();
        int pr = getPaddingRight();
        int pb = getPaddingBottom();

        int dheight = h;
        int dwidth = w;

        int vheight = getHeight() - pt - pb;
        int vwidth = getWidth() - pl - pr;

        int saveCount = canvas.getSaveCount();
        // Only FIT_CENTER shrinks the drawable, and only when it is larger than the padded area;
        // it is scaled evenly by the smaller ratio.
        if (getScaleType() == ImageView.ScaleType.FIT_CENTER && (vwidth < dwidth || vheight < dheight)) {
            float s = Math.min((float) vwidth / (float) dwidth,
                    (float) vheight / (float) dheight);
            canvas.scale(s, s, (float) vwidth / 2.0f, (float) vheight / 2.0f);
        }

        // Moves the origin to the centre of the padded area, rotates by the negative angle and
        // offsets by half the drawable, so it turns about its own centre.
        canvas.translate((float) pl + (float) vwidth / 2.0f, (float) pt + (float) vheight / 2.0f);
        canvas.rotate(-currentAngle);
        canvas.translate(-(float) dwidth / 2.0f, -(float) dheight / 2.0f);

        d.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Returning false leaves key presses unhandled by this view.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
