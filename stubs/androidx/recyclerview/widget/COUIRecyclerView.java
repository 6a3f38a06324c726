// Stand-in for the UI library's RecyclerView, which can ignore a second finger's touches.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class COUIRecyclerView extends RecyclerView {
    private boolean mEnablePointerDownAction = true;

    public COUIRecyclerView(Context context) {
        super(context);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** When false, touches of any finger after the first are dropped, so only one drives the list. */
    public void setEnablePointerDownAction(boolean enable) {
        mEnablePointerDownAction = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!mEnablePointerDownAction && event.getPointerCount() > 1) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
