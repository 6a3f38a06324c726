/*
 * Draws a layer's shape content with an animated color. The constructor hands the model's cap,
 * join, miter limit, opacity, width and dash settings to the base class, and registers a color
 * animation with the layer while listening to it itself. Each draw copies the current color, and
 * any color filter, into the shared paint before the base class draws. A color value callback
 * replaces the color animation's values. A color-filter callback swaps a constant-keyframe
 * animation in or out of the layer.
 */
package content;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import com.oplus.anim.AnimDrawable;
import com.oplus.anim.AnimProperty;

import animation.BaseKeyframeAnimation;
import animation.ColorKeyframeAnimation;
import animation.ConstantKeyframe;
import layer.AnimationLayer;
import model.LayerModel;
import value.LottieValueCallback;

public class FillContent extends BaseFillContent {
    private final AnimationLayer layer;
    private final String name;
    private final boolean hidden;
    private final BaseKeyframeAnimation<Integer, Integer> colorAnimation;

    /**
     * Null until a color-filter callback is set; while it is null, draw leaves the paint's color
     * filter as it was.
     */
    private BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

    public FillContent(AnimDrawable drawable, AnimationLayer layer, LayerModel fill) {
        super(drawable, layer, fill.getCapType().toPaintCap(), fill.getJoinType().toPaintJoin(),
                fill.getMiterLimit(), fill.getOpacity(), fill.getWidth(), fill.getLineDashPattern(),
                fill.getDashOffset());

        this.layer = layer;
        this.name = fill.getName();
        this.hidden = fill.isHidden();
        colorAnimation = fill.getColor().createAnimation();
        // Listening lets this content see each color change, and adding the animation to the layer
        // ties it to the layer's other animations.
        colorAnimation.addUpdateListener(this);
        layer.addAnimation(colorAnimation);
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (hidden) {
            return;
        }
        // The cast requires the color model to create a ColorKeyframeAnimation; its int value is
        // the packed color the paint takes.
        this.paint.setColor(((ColorKeyframeAnimation) colorAnimation).getIntValue());

        if (colorFilterAnimation != null) {
            ColorFilter filter = colorFilterAnimation.getValue();
            this.paint.setColorFilter(filter);
        }

        super.draw(canvas, parentMatrix, parentAlpha);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public <T> void addValueCallback(T property, LottieValueCallback<T> callback) {
        // The base class handles its own properties first; only color and color filter are handled
        // below.
        super.addValueCallback(property, callback);
        if (property == AnimProperty.COLOR) {
            colorAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
        } else if (property == AnimProperty.COLOR_FILTER) {
            // The previous filter animation leaves the layer before a new one is added, so at most
            // one filter animation from this content stays registered there.
            BaseKeyframeAnimation<ColorFilter, ColorFilter> oldAnimation = colorFilterAnimation;
            if (oldAnimation != null) {
                layer.removeAnimation(oldAnimation);
            }
            // A null callback removes the filter animation instead of wrapping it.
            if (callback == null) {
                colorFilterAnimation = null;
            } else {
                colorFilterAnimation = new ConstantKeyframe<>((LottieValueCallback<ColorFilter>) callback);
                colorFilterAnimation.addUpdateListener(this);
                layer.addAnimation(colorFilterAnimation);
            }
        }
    }
}
