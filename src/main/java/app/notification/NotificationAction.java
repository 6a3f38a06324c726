/*
 * Adapts a notification action to ActionSpec by wrapping a CompatAction built from the same four
 * constructor arguments and forwarding each getter to it, so this class holds no state of its own.
 */
package app.notification;

import android.app.PendingIntent;

import androidx.core.graphics.drawable.IconCompat;

import actions.ActionSpec;
import actions.CompatAction;

public class NotificationAction implements ActionSpec {

    /**
     * Built once in the constructor and never reassigned; every getter below reads from it.
     */
    private final CompatAction action;

    public NotificationAction(
            PendingIntent pendingIntent, IconCompat icon, int semanticAction, CharSequence title) {
        action = new CompatAction(pendingIntent, icon, semanticAction, title);
    }

    /**
     * Static factory equivalent to the constructor; the semantic value is passed through unchanged
     * as semanticAction.
     */
    public static NotificationAction create(
            PendingIntent pendingIntent, IconCompat icon, int semantic, CharSequence title) {
        return new NotificationAction(pendingIntent, icon, semantic, title);
    }

    @Override
    public int getPriority() {
        return action.getPriority();
    }

    @Override
    public int getSemanticAction() {
        return action.getSemanticAction();
    }

    @Override
    public boolean isEnabled() {
        return action.isEnabled();
    }

    public PendingIntent getPendingIntent() {
        return action.getPendingIntent();
    }

    @Override
    public IconCompat getIcon() {
        return action.getIcon();
    }
}
