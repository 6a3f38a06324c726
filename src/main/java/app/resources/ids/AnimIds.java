/*
 * Holds one int id constant, grouped here as an animation id.
 */
package app.resources.ids;

public final class AnimIds {
    public static final int anim7f0a0017 = 2131361815;
}
