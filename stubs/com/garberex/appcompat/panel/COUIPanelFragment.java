// Stand-in for the UI library's panel page, on androidx Fragment: a drag handle, a toolbar and a content view inside a bottom sheet.
package com.garberex.appcompat.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.wirelesssettings.R;

public class COUIPanelFragment extends Fragment {
    private View mDragView;
    private COUIToolbar mToolbar;
    private View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.coui_panel_fragment, container, false);
        mDragView = root.findViewById(R.id.coui_panel_drag_view);
        mToolbar = root.findViewById(R.id.coui_panel_toolbar);
        mContentView = root.findViewById(R.id.coui_panel_content);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(mContentView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDragView = null;
        mToolbar = null;
        mContentView = null;
    }

    /** Called once the panel's views exist, with the (empty) content view to fill. */
    public void initView(View contentView) {
        // The panel frame is built in onCreateView; what goes into the content view is the subclass's.
    }

    /** Called when the sheet holding this panel has been shown. */
    public void onShow(Boolean isShowOnFirstPanel) {
        // Showing needs nothing from the frame itself; subclasses adjust the sheet they are in.
    }

    public void hideDragView() {
        if (mDragView != null) {
            mDragView.setVisibility(View.GONE);
        }
    }

    /** The panel's toolbar, hidden until a subclass shows it; null without a view. */
    public COUIToolbar getToolbar() {
        return mToolbar;
    }

    public View getContentView() {
        return mContentView;
    }
}
