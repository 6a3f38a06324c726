package widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * A scroller whose scroll and fling animations run the value through the given interpolator. It
 * takes the place of a scroll view's own scroller, so it is an OverScroller.
 */
public class InterpolatedScroller extends OverScroller {

    public InterpolatedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }
}
