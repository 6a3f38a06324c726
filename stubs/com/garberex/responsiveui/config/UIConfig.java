// Stand-in for the responsive UI library's configuration: the window's fold status.
package com.garberex.responsiveui.config;

public class UIConfig {
    public enum Status {
        /** Narrow window: a phone, or a foldable folded. */
        FOLD,
        /** Wide window: a tablet, or a foldable unfolded. */
        UNFOLD
    }
}
