package app.keys;

/**
 * KeyListener Setter
 */
public interface KeyListenerSetter {
    /**
     * Set OnKeyListener
     *
     * @param listener listener need to be set
     */
    public void setOnKeyListener(OnKeyListener listener);
}
