/*
 * Base preference fragment that wires up a common page layout. It finds the toolbar, app bar, list
 * and empty-state views, sets the title and back navigation, and pads the list under the app bar
 * once layout is measured. Order matters: onCreateView calls onInitView, which fills the view
 * fields that onViewCreated, initToolbar and onConfigurationChanged read later. The
 * extra_primary_page intent flag makes the toolbar drop its back icon while the activity is
 * embedded, and that state is rechecked on later resumes and configuration changes. Configuration
 * changes go to registered listeners and to the empty-state image helper, and onDestroy clears
 * pending tasks and listeners.
 */
package com.oplus.wirelesssettings;

import app.valreria.settings.WifiSetUpWizardSettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.settings.core.InstrumentedPreferenceFragment;
import com.android.settings.widget.HighlightablePreferenceGroupAdapter;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.wirelesssettings.utils.CollapsingImageLayoutHelper;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.OapmReflectUtils;
import com.oplus.wirelesssettings.utils.ThemeUtils;
import com.oplus.wirelesssettings.utils.ViewUtilsKt;
import com.oplus.wirelesssettings.utils.DelayedTaskRunner;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class HighlightableFragment extends InstrumentedPreferenceFragment {
    private static final String TAG = "WS_SettingsHighlightableFragment";
    protected static final int DELAY_FOR_HIGHLIGHT = 200;
    /**
     * Filled by setConfigurationChangedListener and notified in registration order from
     * onConfigurationChanged; onDestroy empties it.
     */
    private final List<ConfigurationChangeListener> mConfigurationListeners = new ArrayList();
    private AppBarLayout mAppBarLayout;
    /**
     * Set in onViewCreated only when the empty view, content and image all exist; otherwise it
     * stays null, which onConfigurationChanged checks before use.
     */
    private CollapsingImageLayoutHelper mImageHelper;
    private View mListContainer;
    private MultiWindowModeChangedListener mMultiWindowModeChangedListener;
    /**
     * Stays false until the first onResume, so that first resume does not refresh the toolbar;
     * initToolbar has already done so from onViewCreated.
     */
    private boolean mOnResumed;
    /**
     * Taken from the launching intent's extra_primary_page flag in onCreate, with false as the
     * default.
     */
    private boolean mPrimaryPage;
    public CoordinatorLayout mCoordinatorLayout;
    public View mDividerLine;
    public RelativeLayout mEmptyContent;
    public ImageView mEmptyImage;
    public TextView mEmptyText;
    public TextView mEmptyTextDsc;
    public View mEmptyView;
    public RecyclerView mListView;
    public COUIToolbar mToolbar;
    /**
     * Delayed-task runner handed to subclasses through getWeakHandler; every pending task is
     * removed in onDestroy.
     */
    private DelayedTaskRunner mHandler;

    /**
     * Receives multi-window changes forwarded from onMultiWindowModeChanged; only one listener is
     * held at a time.
     */
    public interface MultiWindowModeChangedListener {
        void onMultiWindowModeChanged2(boolean isInMultiWindowMode);
    }

    public HighlightableFragment() {
        this.mMultiWindowModeChangedListener = null;
        this.mImageHelper = null;
        this.mHandler = new DelayedTaskRunner();
    }

    public DelayedTaskRunner getWeakHandler() {
        return this.mHandler;
    }

    public boolean shouldDelayHighlight() {
        return false;
    }

    /**
     * Read once in onInitView to choose a DefaultItemAnimator or none; setListViewItemAnim can
     * change the choice later.
     */
    protected boolean shouldItemHasAnimator() {
        return false;
    }

    /**
     * True only for a primary page whose activity is embedded, and then updateToolbar removes the
     * back icon.
     */
    protected boolean needToHideNavigation() {
        return this.mPrimaryPage && CommonUtils.isActivityEmbedded(getActivity());
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must be non-null here because its intent is read directly.
        this.mPrimaryPage = IntentUtils.getBooleanExtra(getActivity().getIntent(), "extra_primary_page", false);
    }

    public void onResume() {
        super.onResume();
        // The first resume only records itself; later resumes of a primary page rerun
        // updateToolbar so the back icon matches the current embedding state.
        if (this.mOnResumed && this.mPrimaryPage) {
            updateToolbar();
        } else if (!this.mOnResumed) {
            this.mOnResumed = true;
        }
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The list is inflated from its own layout resource, gets its layout manager from
        // onCreateLayoutManager, and has force dark turned off.
        COUIRecyclerView recyclerView = (COUIRecyclerView) inflater.inflate(LayoutRes.preferenceRecyclerView, parent, false);
        recyclerView.setEnablePointerDownAction(false);
        recyclerView.setLayoutManager(onCreateLayoutManager());
        ViewUtilsKt.applyParentChildHierarchy(recyclerView, getActivity());
        CommonUtils.setViewForceDarkAllowed(recyclerView, false);
        return recyclerView;
    }

    @Override
    public int getMetricsCategory() {
        return 0;
    }

    protected void highlight(HighlightablePreferenceGroupAdapter adapter) {
        // Skipped when the fragment is not added; a null adapter is ignored as well.
        if (!isAdded()) {
            return;
        }
        if (adapter != null) {
            adapter.requestHighlight(getView(), getListView(), null);
        }
    }

    /**
     * Copies getTitle() to both the activity and the toolbar; without a toolbar, the activity
     * title is left unchanged too. The base getTitle() gives an empty string.
     */
    protected void setTitle() {
        COUIToolbar toolbar = this.mToolbar;
        if (toolbar != null) {
            String title = getTitle();
            if (getActivity() != null) {
                getActivity().setTitle(title);
            }
            toolbar.setTitle(title);
        }
    }

    protected void updateToolbar() {
        // Does nothing when mToolbar is not set. onResume and onConfigurationChanged call this on
        // primary pages.
        boolean needToHideNavigation = needToHideNavigation();
        COUIToolbar toolbar = this.mToolbar;
        if (toolbar == null) {
            return;
        }
        if (needToHideNavigation) {
            toolbar.setNavigationIcon(null);
        } else {
            toolbar.setNavigationIcon(DrawableRes.navigationBackIcon);
        }
    }

    protected String getTitle() {
        return "";
    }

    /**
     * Runs from onViewCreated after onInitView has set mToolbar and mListView; without a toolbar,
     * nested scrolling is also left untouched.
     */
    protected void initToolbar() {
        COUIToolbar toolbar = this.mToolbar;
        if (toolbar == null) {
            return;
        }
        updateToolbar();
        toolbar.setNavigationContentDescription(StringRes.navigationBackDescription);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                // The back click finishes the activity only while this fragment is still attached.
                if (HighlightableFragment.this.isAdded()) {
                    Activity activity = HighlightableFragment.this.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });
        // Lets list scrolls be dispatched as nested scrolls to the coordinator layout parent.
        androidx.core.view.ViewCompat.setNestedScrollingEnabled(this.mListView, true);
    }

    protected boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    public void onNewIntent(Intent intent) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Subclasses read the list and the toolbar right after this returns.
        onInitView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initToolbar needs mToolbar, which onInitView set during onCreateView.
        initToolbar();
        // The collapsing image helper is built only when the layout has all three empty-state
        // views.
        if (this.mEmptyView == null || this.mEmptyContent == null || this.mEmptyImage == null) {
            return;
        }
        // Each dimension stays 0 if the context or its resources are missing.
        int imgTopMargin = 0;
        int imgEmptyWidth = 0;
        int imgEmptyHeight = 0;
        Context context = getContext();
        if (context != null) {
            Resources res = context.getResources();
            if (res != null) {
                imgTopMargin = res.getDimensionPixelOffset(DimenRes.emptyImageTopMargin);
                imgEmptyWidth = res.getDimensionPixelOffset(DimenRes.emptyImageWidth);
                imgEmptyHeight = res.getDimensionPixelOffset(DimenRes.emptyImageHeight);
            }
        }
        // requireActivity() throws when the fragment is detached.
        this.mImageHelper = new CollapsingImageLayoutHelper(imgTopMargin, imgEmptyWidth, imgEmptyHeight, requireActivity());
        AppBarLayout appBarLayout = this.mAppBarLayout;
        // Without an app bar the helper is kept but observes nothing, and onConfigurationChanged
        // skips it as well.
        if (appBarLayout != null) {
            this.mImageHelper.observeLayoutChanges(this.mEmptyView, this.mEmptyContent, this.mEmptyImage, appBarLayout);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Drops every pending delayed task so none runs after destruction.
        this.mHandler.removeCallbacksAndMessages(null);
        this.mConfigurationListeners.clear();
    }

    public void onDetach() {
        super.onDetach();
        OapmReflectUtils.watchLeak(this);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        WirelessLogUtils.logDebugIfEnabled(TAG, "onConfigurationChanged");
        // Primary pages recheck the back icon on every configuration change.
        if (this.mPrimaryPage) {
            updateToolbar();
        }
        // Listeners run in registration order; setConfigurationChangedListener cannot add null,
        // because instanceof is false for null.
        for (ConfigurationChangeListener listener : this.mConfigurationListeners) {
            if (listener != null) {
                listener.onConfigurationChanged(configuration);
            }
        }
        CollapsingImageLayoutHelper collapsingImageLayoutHelper = this.mImageHelper;
        // Runs only if onViewCreated built the helper and every view the helper needs is still
        // set.
        if (collapsingImageLayoutHelper != null && this.mEmptyView != null && this.mEmptyContent != null && this.mEmptyImage != null && this.mAppBarLayout != null) {
            collapsingImageLayoutHelper.observeRootLayout(this.mEmptyView, this.mEmptyContent, this.mEmptyImage, this.mAppBarLayout);
        }
        CommonUtils.onConfigurationChangedForToolbar(this.mAppBarLayout, configuration);
        ViewUtilsKt.applyParentChildHierarchy(this.mListView, getActivity());
    }

    /**
     * A view id missing from the layout leaves its field null, and later code checks for that.
     * getListView() must return a list here, because setItemAnimator is called on it directly.
     */
    protected void onInitView(View view) {
        this.mCoordinatorLayout = (CoordinatorLayout) view.findViewById(ResourceIds2.coordinatorLayout);
        this.mToolbar = (COUIToolbar) view.findViewById(ResourceIds2.toolbar);
        // The page's own title; a page that sets its toolbar title itself does so after this.
        setTitle();
        this.mAppBarLayout = (AppBarLayout) view.findViewById(ResourceIds2.appBarLayout);
        this.mListView = getListView();
        this.mListView.setItemAnimator(shouldItemHasAnimator() ? new androidx.recyclerview.widget.DefaultItemAnimator() : null);
        this.mEmptyView = view.findViewById(ResourceIds2.emptyView);
        this.mEmptyContent = (RelativeLayout) view.findViewById(ResourceIds2.emptyContent);
        this.mEmptyImage = (ImageView) view.findViewById(ResourceIds2.emptyImage);
        this.mEmptyText = (TextView) view.findViewById(android.R.id.empty);
        this.mEmptyTextDsc = (TextView) view.findViewById(ResourceIds2.emptyTextDescription);
        this.mDividerLine = view.findViewById(ResourceIds2.dividerLine);
        this.mListContainer = view.findViewById(android.R.id.list_container);
        // Tablet layouts hide the divider (View.GONE) and paint the coordinator with the theme's
        // page background colour.
        if (ThemeUtils.isTabletLayout(getActivity())) {
            View divider = this.mDividerLine;
            if (divider != null) {
                divider.setVisibility(8);
            }
            CoordinatorLayout coordinatorLayout = this.mCoordinatorLayout;
            if (coordinatorLayout != null) {
                coordinatorLayout.setBackgroundColor(CommonUtils.getThemeColor(getActivity(), AttrIds.pageBackgroundColor, 0));
            }
        }
        // Called last so that mAppBarLayout and mListView are already assigned.
        fitsSystemWindow();
    }

    public void fitsSystemWindow() {
        // Throws if the fragment is detached, before any view is touched.
        requireActivity();
        AppBarLayout appBarLayout = this.mAppBarLayout;
        if (appBarLayout == null || this.mListView == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "fitsSystemWindow, app bar or listview is null, just return");
        } else {
            ViewUtilsKt.setUnderStatusBarInsets(this.mCoordinatorLayout, getActivity());
            // Once laid out, pad the list top by the measured app bar height.
            this.mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so the padding is applied
                    // once per fitsSystemWindow call.
                    HighlightableFragment.this.mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // A layout pass can arrive after the fragment is removed, and getResources()
                    // would then throw.
                    if (!HighlightableFragment.this.isAdded()) {
                        return;
                    }
                    // Top padding is the measured app bar height minus an offset; for example, 300
                    // px minus 40 px gives 260 px.
                    int topPadding2 = HighlightableFragment.this.mAppBarLayout.getMeasuredHeight() - HighlightableFragment.this.getResources().getDimensionPixelSize(DimenRes.appBarTopPaddingOffset);
                    WirelessLogUtils.logDebugIfEnabled(HighlightableFragment.TAG, "onGlobalLayout: topPadding=" + topPadding2);
                    // A WifiSetUpWizardSettings page gets no top padding; in both cases left and
                    // right become 0 and the bottom padding is kept.
                    if (HighlightableFragment.this instanceof WifiSetUpWizardSettings) {
                        HighlightableFragment.this.mListView.setPadding(0, 0, 0, HighlightableFragment.this.mListView.getPaddingBottom());
                    } else {
                        HighlightableFragment.this.mListView.setPadding(0, topPadding2, 0, HighlightableFragment.this.mListView.getPaddingBottom());
                    }
                    HighlightableFragment.this.mListView.scrollToPosition(0);
                }
            });
        }
    }

    /**
     * Keeps the start, end and top padding and replaces only the bottom with the listBottomPadding
     * dimension; does nothing before onInitView sets mListView.
     */
    protected void initListViewPadding() {
        if (this.mListView == null) {
            return;
        }
        RecyclerView recyclerView = this.mListView;
        int start = recyclerView.getPaddingStart();
        int end = this.mListView.getPaddingEnd();
        int top = this.mListView.getPaddingTop();
        int bottom = getResources().getDimensionPixelOffset(DimenRes.listBottomPadding);
        recyclerView.setPaddingRelative(start, top, end, bottom);
    }

    public void setListViewItemAnim(boolean anim) {
        RecyclerView recyclerView = this.mListView;
        if (recyclerView != null) {
            // A null animator turns item animations off.
            recyclerView.setItemAnimator(anim ? new androidx.recyclerview.widget.DefaultItemAnimator() : null);
        }
    }

    /**
     * Accepts any object. Null and non-ConfigurationChangeListener objects are ignored, and a
     * listener added twice is notified twice.
     */
    public void setConfigurationChangedListener(Object listener) {
        if (listener instanceof ConfigurationChangeListener) {
            ConfigurationChangeListener configurationListener = (ConfigurationChangeListener) listener;
            this.mConfigurationListeners.add(configurationListener);
        }
    }

    protected void notifyHighLight(int highlightType, String selfStatus, boolean isHighLight) {
    }

    protected void resetViewWhenRestricted() {
        // Removes every preference from the screen, which must be non-null.
        getPreferenceScreen().removeAll();
    }

    public void setMultiWindowModeChangedListener(MultiWindowModeChangedListener listener) {
        // Replaces any earlier listener; null stops the forwarding.
        this.mMultiWindowModeChangedListener = listener;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        MultiWindowModeChangedListener multiWindowModeChangedListener = this.mMultiWindowModeChangedListener;
        if (multiWindowModeChangedListener != null) {
            multiWindowModeChangedListener.onMultiWindowModeChanged2(isInMultiWindowMode);
        }
    }
}
