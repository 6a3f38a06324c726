/*
 * Wraps an Animation and registers itself as its listener, so a view's clickability is managed
 * around a fade. The static factories load an animation resource chosen by RTL layout. start
 * applies the stored duration, start offset and fill flags, makes the view visible and runs the
 * animation. On start the view's clickable state is saved and clicks are blocked; on end that
 * state is restored, and each callback is then forwarded to the caller's listener if one was
 * given.
 */
package com.oplus.wirelesssettings.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import res.AnimRes;

public class ViewFadeAnimator implements AnimationListener {
    private Animation animation;
    private AnimationListener listener = null;
    private View view = null;
    private String label = null;
    private long defaultDuration = 0;
    private long duration = 0;
    private int animationType = -1;
    private boolean clickableBeforeAnimation = false;
    private boolean running = false;
    private boolean fillEnabled;
    private boolean fillAfter;

    public ViewFadeAnimator(Animation animation, boolean fillEnabled, View view, boolean fillAfter, long durationFix) {
        this.animation = animation;
        this.fillAfter = fillAfter;
        this.fillEnabled = fillEnabled;
        // adjustDuration reads this.animation, so the field must be assigned before this call.
        this.adjustDuration(durationFix);
        this.setView(view);
    }

    private void adjustDuration(long durationFix) {
        // A durationFix that brings the total to zero or below is floored to 1 ms, so a 300 ms
        // animation with durationFix -400 runs for 1 ms.
        this.duration = this.animation.getDuration() + durationFix;
        if (this.duration <= 0) {
            this.duration = 1;
        }
    }

    private static ViewFadeAnimator createFromResource(Context context, View view, int label, boolean clickable, int animationResId, boolean fillEnabled, long durationFix) {
        Animation animation = AnimationUtils.loadAnimation(context, animationResId);
        // A null animation gives a null animator, so callers of the factories must check the
        // result.
        return animation != null ? create(context, view, label, clickable, animation, fillEnabled, durationFix) : null;
    }

    private static ViewFadeAnimator create(Context context, View view, int label,  boolean clickable, Animation animation, boolean fillEnabled, long durationFix) {
        ViewFadeAnimator anim = new ViewFadeAnimator(animation, fillEnabled, view, clickable, durationFix);
        anim.setAnimationType(label);
        return anim;
    }

    private long getStartDelay(boolean clickItem) {
        // A click adds a 150 ms start delay once any non-null view has been set, because setView
        // never lowers defaultDuration again.
        return clickItem ? this.defaultDuration : 0;
    }

    public static ViewFadeAnimator fadeIn(Context context, View view, int label) {
        // RTL layouts load the fadeInRtl resource and others the fadeIn resource; both enable
        // fill.
        return CommonUtils.isRtlLayout()
                ? ViewFadeAnimator.fadeInCompat(context, view, label)
                : ViewFadeAnimator.fadeOutCompat(context, view, label);
    }

    private static ViewFadeAnimator fadeInCompat(Context context, View view, int label) {
        return ViewFadeAnimator.createFromResource(context, view, label, false, AnimRes.fadeInRtl, true, 0);
    }

    private static ViewFadeAnimator fadeInFallback(Context context, View view, int label) {
        return ViewFadeAnimator.createFromResource(context, view, label, false, AnimRes.fadeOutRtl, false, 0);
    }

    public static ViewFadeAnimator fadeOut(Context context, View view, int label) {
        // RTL layouts load the fadeOutRtl resource and others the fadeOut resource; both disable
        // fill.
        return CommonUtils.isRtlLayout()
            ? ViewFadeAnimator.fadeInFallback(context, view, label)
            : ViewFadeAnimator.fadeOutFallback(context, view, label);
    }

    private static ViewFadeAnimator fadeOutCompat(Context context, View view, int label) {
        return ViewFadeAnimator.createFromResource(context, view, label, false, AnimRes.fadeIn, true, 0);
    }

    private static ViewFadeAnimator fadeOutFallback(Context context, View view, int label) {
        return ViewFadeAnimator.createFromResource(context, view, label, false, AnimRes.fadeOut, false, 0);
    }

    private void setView(View view) {
        this.view = view;
        if (view != null) {
            this.defaultDuration = 150;
        }
    }

    public void setAnimationType(int label) {
        this.animationType = label;
    }

    public void start(boolean clickItem, AnimationListener listener) {
        // With no view nothing happens, and the listener is not stored.
        if (this.view != null) {
            this.running = false;
            this.listener = listener;
            // Every setting is reapplied on each start, so the same Animation can be started again
            // after startWithView swaps the view.
            this.animation.setDuration(this.duration);
            this.animation.setStartOffset(this.getStartDelay(clickItem));
            // Routing callbacks through this object is what saves and restores clickability around
            // the outer listener.
            this.animation.setAnimationListener(this);
            this.animation.setFillEnabled(this.fillEnabled);
            this.animation.setFillAfter(this.fillAfter);
            // The view is made visible first so a fade that starts from a hidden view can be seen.
            this.view.setVisibility(View.VISIBLE);
            this.view.startAnimation(this.animation);
        }
    }

    public void startWithView(boolean clickItem, AnimationListener listener, View view) {
        this.setView(view);
        this.start(clickItem, listener);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.running = false;
        // Restores the clickability saved in onAnimationStart before the outer listener runs.
        this.view.setClickable(this.clickableBeforeAnimation);
        if (this.listener != null) {
            this.listener.onAnimationEnd(animation);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (this.listener != null) {
            this.listener.onAnimationRepeat(animation);
        }

    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.running = true;
        // The state must be read before clicks are disabled; otherwise onAnimationEnd would always
        // restore false.
        this.clickableBeforeAnimation = this.view.isClickable();
        this.view.setClickable(false);
        if (this.listener != null) {
            this.listener.onAnimationStart(animation);
        }

    }
}
