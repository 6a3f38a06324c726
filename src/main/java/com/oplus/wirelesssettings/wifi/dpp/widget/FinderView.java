package com.oplus.wirelesssettings.wifi.dpp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.qrcode.CallbackDispatcher;
import app.qrcode.QrcodeAnimationHelper;

import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.ColorIds;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.DelayedTaskRunner;
import com.oplus.wirelesssettings.DimenRes;
import com.oplus.wirelesssettings.DrawableRes;

import textview.ColorChangeTextView;

public final class FinderView extends RelativeLayout implements CallbackDispatcher.Listener {
    /**
     * Posts to the main looper, so tip updates run on the UI thread.
     */
    private final DelayedTaskRunner handler;
    private Drawable scanLineDefault;
    private Drawable scanLineUpsideDown;
    private Drawable scanLineLeft;
    private Drawable scanLineRight;
    private ColorChangeTextView tipView;
    private AppCompatActivity activity;
    private Point screenResolution;
    private int scanOffset;
    private int lineThickness;
    private int tipMargin;
    private int tipTextRes;
    private int rotation;
    /**
     * Rotation the tip should follow; rotationRunnable reads it when a text change finishes.
     */
    private int pendingRotation;
    private QrcodeAnimationHelper qrcodeAnimationHelper;
    private boolean canDraw;
    private boolean smallScreen;
    /**
     * On small screens, holds back drawing until onChanged has reported a rotation after onStart.
     */
    private boolean rotationReady;
    /**
     * Set by setLineHide so onReset does not restart a line the caller hid.
     */
    private boolean lineHidden;
    private final Runnable textUpdateRunnable;
    private final Runnable rotationRunnable;

    public FinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FinderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.handler = new DelayedTaskRunner(Looper.getMainLooper());

        // Fades the tip out, swaps its text, then lays it out again and fades it in
        this.textUpdateRunnable = new Runnable() {
            private void applyTipText() {
                ColorChangeTextView tipView = FinderView.this.tipView;
                if (tipView != null) {
                    tipView.setText(FinderView.this.tipTextRes);
                }
            }

            @Override
            public void run() {
                // The 250 ms text swap lands before the 300 ms rotation pass, so the new text is
                // in place when applyTipRotation lays the tip out and fades it back in.
                FinderView.this.qrcodeAnimationHelper.fadeOut(FinderView.this.tipView);
                FinderView.this.handler.postDelayed(FinderView.this.rotationRunnable, 300L);
                FinderView.this.handler.postDelayed(() -> applyTipText(), 250L);
            }
        };
        this.rotationRunnable = new Runnable() {
            @Override
            public void run() {
                FinderView finderView = FinderView.this;
                finderView.applyTipRotation(finderView.pendingRotation);
            }
        };
        setWillNotDraw(false);
        initFromContext(context);
    }

    /**
     * Builds the scan tip label shown at the top of the finder.
     */
    private void addTipView() {
        tipView = new ColorChangeTextView(getContext());
        tipView.setText(getResources().getString(tipTextRes));
        tipView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(),
                ColorIds.qrcode_tip_text_color));
        tipView.setMaxLines(2);
        tipView.setTextSize(2, 12.0f);
        tipView.setColorChangeTextLevel(3);
        tipView.setEllipsize(TextUtils.TruncateAt.END);
        tipView.setTextSize(tipView.getTextSize());
        tipView.setGravity(Gravity.CENTER);
        tipView.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(),
                DrawableRes.qrcode_tip_background));
        // Wrap-content label aligned to the parent's top (rule 10) and centred horizontally (rule
        // 14), tipMargin below the top edge.
        LayoutParams params = new LayoutParams(-2, -2);
        params.addRule(10);
        params.addRule(14);
        params.topMargin = tipMargin;

        addView(tipView, params);
    }


    private void initFromContext(Context context) {
        lineThickness = getResources().getDimensionPixelSize(DimenRes.qrcode_scan_line_height);
        tipTextRes = StringRes.qrcode_scan_tip;
        scanLineDefault = androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.qrcode_scan_line_0);
        scanLineUpsideDown = androidx.core.content.ContextCompat.getDrawable(context,
                DrawableRes.qrcode_scan_line_180);
        scanLineLeft = androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.qrcode_scan_line_90);
        scanLineRight = androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.qrcode_scan_line_270);
        scanOffset = 0;

        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }

        // The other branch uses the compact margin and turns on rotation-aware scan lines, which
        // start out ready to draw.
        if (SettingsUtils.isNotUnfolded(activity)) {
            tipMargin = getResources().getDimensionPixelSize(DimenRes.qrcode_tip_margin);
        } else {
            tipMargin = getResources().getDimensionPixelSize(DimenRes.qrcode_tip_margin_compact);
            smallScreen = true;
            rotationReady = true;
        }
    }

    @Override
    public void onStart() {
        // Drawing pauses until the next onChanged supplies the rotation to draw in.
        if (smallScreen) {
            rotationReady = false;
        }

        qrcodeAnimationHelper.fadeOut(tipView);
    }

    @Override
    public void onEnd() {
        tipView.setVisibility(INVISIBLE);

        canDraw = false;
    }

    @Override
    public void onChanged(int mode) {
        // Only small screens change the line's direction; the tip is repositioned in every case.
        if (smallScreen) {
            rotation = mode;
            updateScanOffset(mode);
        }

        pendingRotation = mode;
        applyTipRotation(mode);

        rotationReady = true;
    }

    @Override
    public void onReset() {
        // A line hidden through setLineHide stays hidden; the tip is shown either way.
        if (!lineHidden) {
            canDraw = true;
        }
        tipView.setVisibility(VISIBLE);
    }

    /**
     * Sets the sweep's starting edge. 0 and 90 start at the top or left edge; 180 and 270 start
     * one line thickness short of the bottom or right edge and move backwards. Example: a 2000 px
     * height and a 20 px line make 180 start at 1980. Other values leave the offset as it was.
     */
    public void updateScanOffset(int mode) {
        switch (mode) {
            case 180:
                this.scanOffset = this.screenResolution.y - this.lineThickness;
                return;
            case 270:
                this.scanOffset = this.screenResolution.x - this.lineThickness;
                return;
            case 0:
            case 90:
                this.scanOffset = 0;
                return;
            default:
                return;
        }
    }

    /**
     * The view rotates around its centre, so for 90 and 270 the side margin is shifted by half the
     * height minus half the width. With tipMargin 40, width 300 and height 60 that gives 40 + 30 -
     * 150 = -80, which puts the rotated text's visible edge 40 px from the side. The tip fades in
     * afterwards for any value.
     */
    public void applyTipRotation(int value) {
        LayoutParams layoutParams = new LayoutParams(-2, -2);

        switch (value) {
            case 0:
                layoutParams.addRule(10);
                layoutParams.addRule(14);
                layoutParams.topMargin = tipMargin;
                tipView.setRotation(0f);
                break;

            case 90:
                layoutParams.addRule(20);
                layoutParams.addRule(15);
                layoutParams.setMarginStart(tipMargin + tipView.getHeight() / 2 - tipView.getWidth() / 2);
                tipView.setRotation(270f);
                break;

            case 180:
                // 180 keeps the tip at the top on that layout and moves it to the bottom edge
                // (rule 12) on the other.
                if (SettingsUtils.isNotUnfolded(activity)) {
                    layoutParams.addRule(10);
                    layoutParams.topMargin = tipMargin;
                } else {
                    layoutParams.addRule(12);
                    layoutParams.bottomMargin = tipMargin;
                }
                layoutParams.addRule(14);
                tipView.setRotation(180f);
                break;

            case 270:
                layoutParams.addRule(21);
                layoutParams.addRule(15);
                layoutParams.setMarginEnd(tipMargin + tipView.getHeight() / 2 - tipView.getWidth() / 2);
                tipView.setRotation(90f);
                break;
        }

        tipView.setLayoutParams(layoutParams);
        qrcodeAnimationHelper.fadeIn(tipView);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!canDraw) {
            return;
        }

        if (smallScreen) {
            if (!rotationReady) {
                return;
            }

            // 180 and 270 move backwards and wrap to the far edge once the offset drops below
            // zero; 0 and 90 move forwards and wrap to 0 once the line would pass the edge. 0 and
            // 180 draw a band across the width, 90 and 270 one down the height.
            switch (rotation) {
                case 180:
                    scanOffset -= 10;
                    if (scanOffset < 0) {
                        scanOffset = screenResolution.y - lineThickness;
                    }
                    scanLineUpsideDown.setBounds(0, scanOffset, screenResolution.x, scanOffset + lineThickness);
                    scanLineUpsideDown.draw(canvas);
                    break;

                case 270:
                    scanOffset -= 10;
                    if (scanOffset < 0) {
                        scanOffset = screenResolution.x - lineThickness;
                    }
                    scanLineRight.setBounds(scanOffset, 0, scanOffset + lineThickness, screenResolution.y);
                    scanLineRight.draw(canvas);
                    break;

                case 0:
                    scanOffset += 10;
                    if (scanOffset + lineThickness > screenResolution.y) {
                        scanOffset = 0;
                    }
                    scanLineDefault.setBounds(0, scanOffset, screenResolution.x, scanOffset + lineThickness);
                    scanLineDefault.draw(canvas);
                    break;

                case 90:
                    scanOffset += 10;
                    if (scanOffset + lineThickness > screenResolution.x) {
                        scanOffset = 0;
                    }
                    scanLineLeft.setBounds(scanOffset, 0, scanOffset + lineThickness, screenResolution.y);
                    scanLineLeft.draw(canvas);
                    break;

                // An unknown rotation draws nothing but keeps the frame loop going.
                default:
                    invalidate();
                    return;

            }

            invalidate();
            return;
        }

        scanOffset += 10;
        if (scanOffset + lineThickness > screenResolution.y) {
            scanOffset = 0;
        }

        scanLineDefault.setBounds(0, scanOffset, screenResolution.x, scanOffset + lineThickness);
        scanLineDefault.draw(canvas);
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after inflation, the tip is the last child and so draws above the inflated ones.
        addTipView();
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    public void setLineHide(boolean hide) {
        lineHidden = hide;
        canDraw = !hide;

        if (!hide) {
            invalidate();
        }
    }

    public void setQrcodeAnimationHelper(QrcodeAnimationHelper qrcodeAnimationHelper) {
        this.qrcodeAnimationHelper = qrcodeAnimationHelper;
    }

    public void setScreenResolution(Point screenResolution) {
        this.screenResolution = screenResolution;
    }

    public void setTipText(int tipRes) {
        tipTextRes = tipRes;
        // Pending steps from an earlier call are cancelled, so repeated calls restart the fade
        // sequence with the latest text.
        handler.removeCallbacks(rotationRunnable);
        handler.removeCallbacks(textUpdateRunnable);
        handler.post(textUpdateRunnable);
    }
}
