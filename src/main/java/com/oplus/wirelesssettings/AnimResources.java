/*
 * Gives fixed names to transition animation ids. The four setting_type names reuse the activity
 * open and close animations, and second and third share their ids with finishEnter and finishExit.
 */
package com.oplus.wirelesssettings;

/**
 * Animation resource ids for activity and panel transitions.
 */
public final class AnimResources {
    public static final int dialog_exit = R.anim.dialog_exit;
    public static final int enterAnim = R.anim.panel_enter;
    public static final int exitAnim = R.anim.panel_exit;
    public static final int finishEnter = R.anim.activity_close_enter;
    public static final int finishExit = R.anim.activity_close_exit;
    public static final int first_setting_type = R.anim.activity_open_enter;
    public static final int fourth_setting_type = R.anim.activity_open_exit;
    public static final int second_setting_type = R.anim.activity_close_enter;
    public static final int third_setting_type = R.anim.activity_close_exit;
}
