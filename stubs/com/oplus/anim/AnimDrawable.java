// Stand-in for the animation engine's drawable: the composition's size and timing read from its JSON, played as a progress animation.
package com.oplus.anim;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimDrawable extends Drawable implements Animatable {
    private final int mWidth;
    private final int mHeight;
    private final ValueAnimator mAnimator;
    private int mAlpha = 255;

    private AnimDrawable(int width, int height, long durationMs) {
        mWidth = width;
        mHeight = height;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(durationMs);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> invalidateSelf());
    }

    /**
     * Reads the composition: w and h (its size), fr (frames per second), ip and op (first and
     * last frame).
     */
    public static AnimDrawable fromJson(String json) throws JSONException {
        JSONObject composition = new JSONObject(json);
        double frameRate = composition.optDouble("fr", 0);
        double frames = composition.optDouble("op", 0) - composition.optDouble("ip", 0);
        long duration = frameRate > 0 && frames > 0 ? Math.round(frames / frameRate * 1000) : 0;
        return new AnimDrawable(composition.optInt("w", -1), composition.optInt("h", -1), duration);
    }

    @Override
    public void start() {
        if (mAnimator.isPaused()) {
            mAnimator.resume();
        } else if (!mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    public void pause() {
        mAnimator.pause();
    }

    @Override
    public void stop() {
        mAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning() && !mAnimator.isPaused();
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        // The composition's layers are rendered by the animation engine, which the device provides; this stand-in keeps size and timing.
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private float mMinProgress = 0f;
    private float mMaxProgress = 1f;

    /** Playback starts from this part of the composition, 0 to 1. */
    public void setMinProgress(float progress) {
        mMinProgress = progress;
        mAnimator.setFloatValues(mMinProgress, Math.max(mMinProgress, mMaxProgress));
    }

    /** Playback ends at this part of the composition, 0 to 1. */
    public void setMaxProgress(float progress) {
        mMaxProgress = progress;
        mAnimator.setFloatValues(Math.min(mMinProgress, mMaxProgress), mMaxProgress);
    }
}
