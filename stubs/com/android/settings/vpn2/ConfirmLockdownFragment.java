// Stand-in for AOSP Settings' ConfirmLockdownFragment: asks before a VPN change replaces a running VPN or changes the always-on (lockdown) VPN, and hands the answer to the asking fragment.
package com.android.settings.vpn2;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.oplus.wirelesssettings.R;

public class ConfirmLockdownFragment extends DialogFragment {
    private static final String TAG = "ConfirmLockdown";
    private static final String ARG_REPLACING = "replacing";
    private static final String ARG_ALWAYS_ON = "always_on";
    private static final String ARG_LOCKDOWN = "lockdown";
    private static final String ARG_OPTIONS = "options";

    public interface ConfirmLockdownListener {
        void onConfirmLockdown(Bundle options, boolean isAlwaysOn, boolean isLockdown);
    }

    /** Asking is due when a running VPN would be replaced or the always-on choice changes. */
    public static boolean shouldShow(boolean replacing, boolean wasAlwaysOn, boolean isAlwaysOn) {
        return replacing || wasAlwaysOn != isAlwaysOn;
    }

    /** parent must implement ConfirmLockdownListener; the dialog is its child. */
    public static void show(Fragment parent, boolean replacing, boolean alwaysOn, boolean wasLockdown,
            boolean lockdown, Bundle options) {
        if (parent.getChildFragmentManager().findFragmentByTag(TAG) != null) {
            return;
        }
        // wasLockdown is not stored, and the dialog below words itself only by replacing; the AOSP
        // dialog picks its title, message and button also by lockdown and wasLockdown.
        final Bundle args = new Bundle();
        args.putBoolean(ARG_REPLACING, replacing);
        args.putBoolean(ARG_ALWAYS_ON, alwaysOn);
        args.putBoolean(ARG_LOCKDOWN, lockdown);
        args.putBundle(ARG_OPTIONS, options);
        final ConfirmLockdownFragment fragment = new ConfirmLockdownFragment();
        fragment.setArguments(args);
        fragment.show(parent.getChildFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        final boolean replacing = args.getBoolean(ARG_REPLACING);
        final boolean alwaysOn = args.getBoolean(ARG_ALWAYS_ON);
        final boolean lockdown = args.getBoolean(ARG_LOCKDOWN);
        final Bundle options = args.getBundle(ARG_OPTIONS);
        return new AlertDialog.Builder(requireContext())
                .setTitle(replacing ? R.string.vpn_replace_vpn_title : R.string.vpn_always_on_change_title)
                .setMessage(replacing ? R.string.vpn_replace_vpn_message : R.string.vpn_always_on_change_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.vpn_confirm_continue, (dialog, which) -> {
                    // The answer goes to the parent fragment, where the AOSP dialog answers its
                    // target fragment.
                    if (getParentFragment() instanceof ConfirmLockdownListener) {
                        ((ConfirmLockdownListener) getParentFragment()).onConfirmLockdown(
                                options != null ? options : new Bundle(), alwaysOn, lockdown);
                    }
                })
                .create();
    }
}
