// Stand-in for the animation engine's property keys, which name what a value callback replaces.
package com.oplus.anim;

public final class AnimProperty {
    private AnimProperty() {
    }

    /** Fill or stroke color (an Integer). */
    public static final Object COLOR = new Object();
    /** Color filter of a content (a ColorFilter). */
    public static final Object COLOR_FILTER = new Object();

    /** Transform keys: anchor point and position (PointF), position x and y (Float). */
    public static final Object TRANSFORM_ANCHOR_POINT = new Object();
    public static final Object TRANSFORM_POSITION = new Object();
    public static final Object TRANSFORM_POSITION_X = new Object();
    public static final Object TRANSFORM_POSITION_Y = new Object();
    /** Transform scale (ScaleXY) and rotation in degrees (Float). */
    public static final Object TRANSFORM_SCALE = new Object();
    public static final Object TRANSFORM_ROTATION = new Object();
    /** Transform opacity, 0-100 (Integer); start and end opacity of repeaters (Float). */
    public static final Object TRANSFORM_OPACITY = new Object();
    public static final Object TRANSFORM_START_OPACITY = new Object();
    public static final Object TRANSFORM_END_OPACITY = new Object();
    /** Transform skew and skew axis in degrees (Float). */
    public static final Object TRANSFORM_SKEW = new Object();
    public static final Object TRANSFORM_SKEW_ANGLE = new Object();
}
