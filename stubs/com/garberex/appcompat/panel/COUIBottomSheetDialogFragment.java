// Stand-in for the UI library's bottom sheet fragment, on AppCompatDialogFragment: it shows a COUIPanelFragment in a COUIBottomSheetDialog.
package com.garberex.appcompat.panel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import com.oplus.wirelesssettings.R;

public class COUIBottomSheetDialogFragment extends AppCompatDialogFragment {
    private COUIPanelFragment mMainPanelFragment;
    private boolean mShowInMaxHeight;

    /** The panel shown in the sheet; after recreation the restored one is used. */
    public void setMainPanelFragment(COUIPanelFragment fragment) {
        mMainPanelFragment = fragment;
    }

    public void setIsShowInMaxHeight(boolean showInMaxHeight) {
        mShowInMaxHeight = showInMaxHeight;
        if (getDialog() instanceof COUIBottomSheetDialog) {
            ((COUIBottomSheetDialog) getDialog()).setShowInMaxHeight(showInMaxHeight);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        COUIBottomSheetDialog dialog = new COUIBottomSheetDialog(requireContext(), getTheme());
        dialog.setShowInMaxHeight(mShowInMaxHeight);
        dialog.setOnShowListener(d -> {
            Fragment panel = isAdded() ? getChildFragmentManager().findFragmentById(R.id.coui_panel_container) : null;
            if (panel instanceof COUIPanelFragment) {
                ((COUIPanelFragment) panel).onShow(Boolean.TRUE);
            }
        });
        return dialog;
    }

    @Override
    public void dismiss() {
        dismissSheet(false);
    }

    @Override
    public void dismissAllowingStateLoss() {
        dismissSheet(true);
    }

    /**
     * DialogFragment clears the dialog's dismiss listener before it dismisses the dialog, so the
     * sheet runs the listener last set on its dialog itself, once, when it closes a shown sheet.
     */
    private void dismissSheet(boolean allowStateLoss) {
        Dialog dialog = getDialog();
        DialogInterface.OnDismissListener listener = dialog instanceof COUIBottomSheetDialog && dialog.isShowing()
                ? ((COUIBottomSheetDialog) dialog).getOnDismissListener() : null;
        if (allowStateLoss) {
            super.dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout panelContainer = new FrameLayout(inflater.getContext());
        panelContainer.setId(R.id.coui_panel_container);
        return panelContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mMainPanelFragment != null
                && getChildFragmentManager().findFragmentById(R.id.coui_panel_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.coui_panel_container, mMainPanelFragment)
                    .commitNow();
        }
    }
}
