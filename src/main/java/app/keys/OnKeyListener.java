package app.keys;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key event listener
 */
public interface OnKeyListener {
    /**
     * Called when the user dispatch a key event or take a button event
     *
     * @param view    the view who trigger the dispatchKeyEvent or onKeyDown KeyEvent
     * @param keyCode the key code of the event
     * @param event   the KeyEvent object containing full information about the event
     */
    public void onKey(View view, int keyCode, KeyEvent event);
}
