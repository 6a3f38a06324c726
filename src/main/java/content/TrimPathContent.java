/*
 * Holds the start, end and offset animations of a trim path taken from the model, and relays their
 * changes. The constructor creates the three animations, adds them to the layer and listens to
 * each one. onValueChanged forwards every change to the listeners added through addListener. The
 * class draws nothing and takes nothing from neighbouring contents; other content reads its type
 * and animations through the getters.
 */
package content;

import java.util.ArrayList;
import java.util.List;

import animation.BaseKeyframeAnimation;
import layer.AnimationLayer;
import model.ShapeTrimPath;

public class TrimPathContent implements Content, BaseKeyframeAnimation.AnimationListener {
    /**
     * Listeners are notified in the order they were added; a listener added twice is called twice
     * per change.
     */
    private final List<BaseKeyframeAnimation.AnimationListener> listeners = new ArrayList<>();
    private final ShapeTrimPath.TrimPathType type;
    private final String name;
    private final boolean hidden;
    private final BaseKeyframeAnimation<?, Float> startAnimation;
    private final BaseKeyframeAnimation<?, Float> endAnimation;
    private final BaseKeyframeAnimation<?, Float> offsetAnimation;

    public TrimPathContent(AnimationLayer layer, ShapeTrimPath trimPath) {
        name = trimPath.getName();
        hidden = trimPath.isHidden();
        type = trimPath.getType();

        offsetAnimation = trimPath.getOffset().createAnimation();
        startAnimation = trimPath.getStart().createAnimation();
        endAnimation = trimPath.getEnd().createAnimation();

        layer.addAnimation(offsetAnimation);
        layer.addAnimation(startAnimation);
        layer.addAnimation(endAnimation);

        offsetAnimation.addUpdateListener(this);
        startAnimation.addUpdateListener(this);
        endAnimation.addUpdateListener(this);
    }

    /**
     * Called by any of the three animations. It passes no value along, so listeners read the
     * current start, end and offset through the getters.
     */
    @Override
    public void onValueChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    /**
     * The surrounding contents are not used by a trim path.
     */
    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
    }

    void addListener(BaseKeyframeAnimation.AnimationListener listener) {
        listeners.add(listener);
    }

    public BaseKeyframeAnimation<?, Float> getStart() {
        return startAnimation;
    }

    public BaseKeyframeAnimation<?, Float> getEnd() {
        return endAnimation;
    }

    public BaseKeyframeAnimation<?, Float> getOffset() {
        return offsetAnimation;
    }

    ShapeTrimPath.TrimPathType getType() {
        return type;
    }

    public boolean isHidden() {
        return hidden;
    }
}
