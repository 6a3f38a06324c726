// Stand-in for the UI library's list item layout with a press-color animation, on LinearLayout.
package com.garberex.appcompat.preference;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import com.garberex.appcompat.contextutil.COUIContextUtil;

public class ListSelectedItemLayout extends LinearLayout {
    /** mState: appearing, shown (pressed color reached), gone (back to normal). */
    protected static final int STATE_APPEARING = 0;
    protected static final int STATE_SHOWN = 1;
    protected static final int STATE_GONE = 2;

    protected ValueAnimator mBackgroundAppearAnimator;
    protected ValueAnimator mBackgroundDisappearAnimator;
    protected Interpolator mAppearInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    protected Interpolator mDisappearInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    protected int mState = STATE_GONE;
    /** Set when the press ends while the appear animation still runs: disappear follows it. */
    protected boolean mNeedAutoStartDisAppear;
    private boolean mBackgroundAnimationEnabled = true;
    private boolean mWasPressed;

    public ListSelectedItemLayout(Context context) {
        this(context, null);
    }

    public ListSelectedItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListSelectedItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ListSelectedItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAnimation(context);
    }

    /** Builds the appear and disappear animators of the background color. */
    protected void initAnimation(Context context) {
        int pressed = COUIContextUtil.getAttrColor(context, android.R.attr.colorControlHighlight);
        mBackgroundAppearAnimator = ObjectAnimator.ofInt(this, "backgroundColor", Color.TRANSPARENT, pressed);
        mBackgroundAppearAnimator.setDuration(150);
        mBackgroundAppearAnimator.setInterpolator(mAppearInterpolator);
        mBackgroundAppearAnimator.setEvaluator(new ArgbEvaluator());
        mBackgroundAppearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mState = STATE_SHOWN;
                if (mNeedAutoStartDisAppear) {
                    mNeedAutoStartDisAppear = false;
                    if (!isSelected() && mBackgroundDisappearAnimator != null) {
                        mBackgroundDisappearAnimator.start();
                    }
                }
            }
        });
        mBackgroundDisappearAnimator = ObjectAnimator.ofInt(this, "backgroundColor", pressed, Color.TRANSPARENT);
        mBackgroundDisappearAnimator.setDuration(367);
        mBackgroundDisappearAnimator.setInterpolator(mDisappearInterpolator);
        mBackgroundDisappearAnimator.setEvaluator(new ArgbEvaluator());
        mBackgroundDisappearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mState = STATE_GONE;
            }
        });
    }

    /** The whole item, background included; subclasses may clip it (to a rounded shape, say). */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public void setBackgroundAnimationEnabled(boolean enabled) {
        mBackgroundAnimationEnabled = enabled;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean pressed = isPressed();
        if (pressed == mWasPressed) {
            return;
        }
        mWasPressed = pressed;
        if (!mBackgroundAnimationEnabled || !isEnabled()) {
            return;
        }
        if (pressed) {
            startAppear();
        } else {
            startDisappear();
        }
    }

    private void startAppear() {
        if (mBackgroundDisappearAnimator != null && mBackgroundDisappearAnimator.isRunning()) {
            mBackgroundDisappearAnimator.cancel();
        }
        mNeedAutoStartDisAppear = false;
        if (mBackgroundAppearAnimator != null) {
            mState = STATE_APPEARING;
            mBackgroundAppearAnimator.start();
        }
    }

    private void startDisappear() {
        if (mBackgroundAppearAnimator != null && mBackgroundAppearAnimator.isRunning()) {
            mNeedAutoStartDisAppear = true;
        } else if (!isSelected() && mBackgroundDisappearAnimator != null) {
            mBackgroundDisappearAnimator.start();
        }
    }
}
