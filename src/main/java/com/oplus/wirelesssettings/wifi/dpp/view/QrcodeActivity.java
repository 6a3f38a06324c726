/*
 * Runs a full-screen camera scanner that reads QR codes for Wi-Fi DPP, either to connect this
 * device (menu index 0) or to add another device (menu index 1). Camera frames arrive through the
 * CameraThread callbacks and are posted to a main-looper DelayedTaskRunner, which hands each frame
 * to a background thread. There the frame becomes a Bitmap, is blurred and decoded, and the result
 * comes back to handleMessage as message 1. A decoded text goes to the scanner or add-device
 * controller chosen by mSecondMenu; no result leads to a request for the next preview frame.
 * Lifecycle callbacks gate the camera on sensor privacy and stealth mode, and orientation and
 * fling gestures drive the menu and rotated widgets.
 */
package com.oplus.wirelesssettings.wifi.dpp.view;

import app.qrcode.BitmapDecoder;
import app.qrcode.CallbackDispatcher;
import app.qrcode.CameraBlurController;
import app.qrcode.CameraManager;
import app.qrcode.QrcodeAnimationHelper;
import app.qrcode.WifiDppAddDeviceController;
import app.qrcode.WifiDppQrCodeScannerController;
import app.qrcode.WifiDppViewModel;
import wifi.DeviceCapability;
import brand.config.WirelessConfig;
import com.google.zxing.Result;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.SensorPrivacyManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.settingslib.utils.ThreadUtils;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.wirelesssettings.DimenRes;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.LayoutRes;
import com.oplus.wirelesssettings.QrScanProcessManager;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.utils.ScreenUtils;
import com.oplus.wirelesssettings.utils.SatelliteManager;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.ThemeUtils;
import com.oplus.wirelesssettings.utils.ToastUtils;
import com.oplus.wirelesssettings.utils.DelayedTaskRunner;
import com.oplus.wirelesssettings.wifi.WlanToolbarMenuManager;
import com.oplus.wirelesssettings.wifi.dpp.widget.ControlRelativeLayout;
import com.oplus.wirelesssettings.wifi.dpp.widget.ExitImageView;
import com.oplus.wirelesssettings.wifi.dpp.widget.FinderView;
import com.oplus.wirelesssettings.wifi.dpp.widget.MenuRelativeLayout;
import com.oplus.wirelesssettings.wifi.dpp.widget.RotateLottieAnimationView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The activity is its own Handler.Callback for mHdlWorker, its own preview callback for
 * CameraThread and a satellite-state listener, so all three kinds of event end up in the methods
 * below.
 */
public class QrcodeActivity extends AppCompatActivity implements Handler.Callback, CameraThread.PreviewCallback, SatelliteManager.SatelliteStateChangeListener {
    private ExitImageView mExitButton;
    private RelativeLayout mRootLayout;
    private BitmapDecoder mDecoder;
    /**
     * Gates decoding: decodeFrameAsync drops frames and onScanPreviewFinish only logs results
     * while this is false; onCreate sets it to true.
     */
    private boolean mIsPreviewMode;
    private CameraThread mCameraController;
    /**
     * Set only after checkCameraAllowed passes or the privacy listener reports the camera
     * unblocked; together with mResumed it decides whether keepScreenOnIfReady sets the
     * keep-screen-on flag.
     */
    private boolean mCameraReady = false;
    private boolean mResumed = false;
    /**
     * 0 selects the connect flow and 1 the add-device flow; it is saved in onSaveInstanceState and
     * restored in initCameraMenuUI, where it also restores mSecondMenu and the tip text.
     */
    private int mCurrentMenuIndex = 0;
    /**
     * Filled by configureCameraView from the screen sides and passed to the finder view and, on
     * large screens, to the control layout; mPreview is the size handed to the CameraThread
     * constructor.
     */
    private Point mScreenResolution;
    /**
     * -1 until restored from a saved state; onCreate passes it to the camera thread through
     * onOrientationChanged, and onSaveInstanceState stores the camera thread's current display
     * rotation under the same key.
     */
    private int mCwRotationFromDisplayToCamera = -1;
    /**
     * Built on the main looper with this activity as callback, so posted runnables and messages 1,
     * 3 and 5 run on the UI thread; onDestroy clears its queue and sets it to null, which every
     * poster checks first.
     */
    private DelayedTaskRunner mHdlWorker;
    private CameraMenuView mObjMenuManager;
    private SurfaceView mSurfaceView;
    private Point mPreview;
    private ControlRelativeLayout mCameraCtrlLayout;
    private FinderView mFinderView;
    /**
     * Snapped device rotation in degrees (0, 90, 180 or 270) kept by DeviceOrientationListener;
     * onFling reads it on large screens to decide which swipe direction means previous or next.
     */
    private int mCurrentDisplayOrientation;
    private boolean isSmallScreen;
    private RotateLottieAnimationView mRotateTorchView;
    private ImageView mFlashView;
    private VelocityTracker mVelocityTracker;
    private MenuRelativeLayout mMenuLayout;
    private GestureDetector mGestureDetector;
    private DeviceOrientationListener mDeviceOrientationListener;
    private WifiDppViewModel mViewModel;
    private AlertDialog mAlertDialog;
    private WifiDppQrCodeScannerController mDppQrCodeScannerController;
    private WifiDppAddDeviceController mAddDevice;
    /**
     * True while the add-device menu item is selected; startConfigurator routes decoded text by it
     * and each controller listener drops results that arrive after the mode has changed.
     */
    private boolean mSecondMenu = false;
    private CameraMenuView.OnMenuItemSelectListener mMenuItemSelectListener;

    private final QrcodeAnimationHelper animationHelper = new QrcodeAnimationHelper();
    /**
     * String resource shown by the finder view as the scanning hint; it follows the selected menu
     * item.
     */
    private int mTipTextResId;

    /**
     * Receives the snapped rotation through setValue and forwards it to the finder view and, on
     * large screens, to the control layout, menu layout and exit button registered in onCreate.
     */
    private CallbackDispatcher mOrientationListenerList = new CallbackDispatcher();

    /**
     * 暂停后恢复时用于重新显示扫描线。
     */
    private boolean mWasPaused = false;

    /**
     * onStop 后置位，下一帧解码时隐藏模糊视图。
     */
    private final AtomicBoolean mNeedHideBlur = new AtomicBoolean(false);
    private CameraBlurController mBlurHelper;

    /**
     * Becomes true once openSensorPrivacySettings launches the privacy screen, so repeated
     * checkCameraAllowed calls do not open it again; the stealth-mode observer resets it.
     */
    private boolean awaitingSensorSettings = false;

    /**
     * One-shot listener kept so at most one is registered at a time and so onDestroy can
     * unregister it if it never fired.
     */
    private SensorPrivacyManager.OnSensorPrivacyChangedListener mSensorPrivacyListener;

    /**
     * Links the SurfaceView's lifetime to the camera thread: creation hands the holder over,
     * destruction asks the thread to drop the surface and clears keep-screen-on.
     */
    private final SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity",
                    "surfaceChanged: format=" + format + ", width=" + width + ", height=" + height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "surfaceCreated");
            QrcodeActivity.this.attachSurface(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "surfaceDestroyed");
            QrcodeActivity.this.detachSurface();
        }
    };

    /**
     * Pinch callbacks from the surface touch listener turn into a zoom step of -1 for scale down
     * or +1 for scale up.
     */
    private final BarcodeSurfaceMotionDetector.PinchListener mBarcodeMotionListener = new BarcodeSurfaceMotionDetector.PinchListener() {
        @Override
        public void onScaleDown(BarcodeSurfaceMotionDetector detector) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "onBarcodeMotionZoomOut");
            QrcodeActivity.this.zoomBy(-1);
        }

        @Override
        public void onScaleUp(BarcodeSurfaceMotionDetector detector) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "onBarcodeMotionZoomIn");
            QrcodeActivity.this.zoomBy(1);
        }
    };

    /**
     * Watches the global stealth_security_mode setting; on any change it re-runs
     * checkCameraAllowed and, if the camera may be used, marks it ready and asks the camera thread
     * to create the camera.
     */
    private ContentObserver mStealModeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "mStealModeObserver onChange");
            awaitingSensorSettings = false;
            if (mCameraController != null) {
                if (checkCameraAllowed()) {
                    mCameraReady = true;
                    mCameraController.requestCreateCamera(true);
                }
            }
        }
    };

    /**
     * Both conditions are needed: the camera must have been allowed and the activity must be in
     * the foreground, otherwise the window flag is left as it is.
     */
    private void keepScreenOnIfReady() {
        if (!mCameraReady || !mResumed) {
            return;
        }
        setKeepScreenOn(true);
    }

    @SuppressLint({"NewApi", "MissingPermission"})
    private boolean checkCameraAllowed() {
        if (checkIsVipMode(this)) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "checkIsVipMode, showStealModeDialog-- ");
        } else {
            SensorPrivacyManager sensorPrivacyManager =
                    getSystemService(SensorPrivacyManager.class);
            if (sensorPrivacyManager.isSensorPrivacyEnabled(SensorPrivacyManager.Sensors.CAMERA)) {
                if (mSensorPrivacyListener == null) {
                    // The listener removes itself on its first callback, whatever sensor or state
                    // it reports, and clears the field so the next blocked check can register a
                    // fresh one.
                    mSensorPrivacyListener =
                            new SensorPrivacyManager.OnSensorPrivacyChangedListener() {
                                @Override
                                public void onSensorPrivacyChanged(int sensor, boolean enabled) {
                                    WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity",
                                            "onSensorPrivacyChanged, sensor:" + sensor + ",enabled:" + enabled);
                                    // Only the camera being unblocked restarts it: the camera is
                                    // marked ready and created, keep-screen-on is re-checked and
                                    // the torch button is enabled again.
                                    if (sensor == SensorPrivacyManager.Sensors.CAMERA && !enabled) {
                                        if (mCameraController != null) {
                                            mCameraReady = true;
                                            mCameraController.requestCreateCamera(true);
                                            keepScreenOnIfReady();
                                            mRotateTorchView.setEnabled(true);
                                        }
                                    }
                                    sensorPrivacyManager.removeSensorPrivacyListener(
                                            SensorPrivacyManager.Sensors.CAMERA, this);
                                    mSensorPrivacyListener = null;
                                }
                            };
                    sensorPrivacyManager.addSensorPrivacyListener(
                            SensorPrivacyManager.Sensors.CAMERA, mSensorPrivacyListener);
                }
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "checkCameraPermission, showSensorUseDialog-- ");
                // The flag stays set until the stealth-mode observer clears it, so a resume while
                // the camera is still blocked does not reopen the settings screen.
                if (!awaitingSensorSettings) {
                    openSensorPrivacySettings();
                }
                // The torch button stays disabled while the camera is blocked; the privacy
                // listener enables it again.
                mRotateTorchView.setEnabled(false);
                return false;
            }
        }
        return true;
    }

    /**
     * 隐私安全模式开启时广播相机受限提示，并返回 true。
     */
    private static boolean checkIsVipMode(Context context) {
        if (!FeatureOption.isSupportStealthSecurityMode()) {
            return false;
        }
        if (context != null && SettingsUtils.isStealthSecurityMode(context)) {
            Intent intent = new Intent(WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 516));
            intent.putExtra("oplus.intent.extra.RESTRICTED_PERMISSION_TYPE", 2);
            intent.setPackage(WirelessConfig.getPkgNameFromConfig(WirelessSettingsApp.getAppContext(), 14));
            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcastAsUser(intent, UserHandle.SYSTEM);
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "checkIsVipMode sendBroadcastAsUser");
            return true;
        }
        return false;
    }

    /**
     * Routes decoded text by mode. Each controller is built lazily on the first code for its mode
     * and receives the text in its constructor; later codes are passed to the existing instance
     * through handleQrCode or setQrCode.
     */
    private void startConfigurator(String paramString) {
        if (!mSecondMenu) {
            WifiDppQrCodeScannerController controller = mDppQrCodeScannerController;
            if (controller == null) {
                mDppQrCodeScannerController = new WifiDppQrCodeScannerController(this,
                        paramString, this, mViewModel, new WifiDppQrCodeScannerController.ScannerListener() {
                    @Override
                    public void onFailed() {
                        showErrorDialog();
                    }

                    @Override
                    public void onResult(boolean isSuccess, String message) {
                        // A result from the connect flow is ignored if the user has since switched
                        // to add-device mode, so a late callback cannot finish the activity or
                        // restart the preview for the wrong flow.
                        if (mSecondMenu) {
                            return;
                        }
                        if (isSuccess) {
                            // A successful connect result is sent on through the toolbar menu
                            // manager before the scanner closes; a failure only restarts the
                            // preview so scanning goes on.
                            WlanToolbarMenuManager.Companion.sendQrCodeScanResult(QrcodeActivity.this, message);
                            QrcodeActivity.this.finish();
                        } else {
                            restartPreview();
                        }
                    }
                });
            } else {
                controller.handleQrCode(paramString);
            }
        } else {
            WifiDppAddDeviceController controller = mAddDevice;
            if (controller == null) {
                mAddDevice = new WifiDppAddDeviceController(this, paramString, this, mViewModel, new WifiDppAddDeviceController.AddDeviceListener() {
                    @Override
                    public void onNotWifiQrCode() {
                        showErrorDialog();
                    }

                    @Override
                    public void onResult(boolean isSuccess) {
                        // Mirror of the connect guard: add-device results count only while
                        // add-device mode is still selected.
                        if (!mSecondMenu) {
                            return;
                        }
                        if (isSuccess) {
                            QrcodeActivity.this.finish();
                        } else {
                            restartPreview();
                        }
                    }
                });
            } else {
                controller.setQrCode(paramString);
            }
        }
    }

    /**
     * Returns null instead of decoding when no decoder exists or the bitmap is missing or already
     * recycled, which onScanPreviewFinish treats as "nothing found".
     */
    private Result decodeBitmap(Bitmap bitmap) {
        if (this.mDecoder != null && bitmap != null && !bitmap.isRecycled()) {
            return mDecoder.decode(bitmap);
        }
        return null;
    }

    /**
     * Dismiss handler of the invalid-code dialog; it re-enables finder drawing that
     * showErrorDialog turned off and forces a redraw.
     */
    private void resumeFinderDrawing(DialogInterface dialogInterface) {
        this.mFinderView.setCanDraw(true);
        this.mFinderView.invalidate();
    }

    /**
     * Window can be null after teardown, so the call does nothing then; keepOn chooses between
     * adding and clearing the same window flag.
     */
    private void setKeepScreenOn(boolean keepOn) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (keepOn) {
            window.addFlags(128);
        } else {
            window.clearFlags(128);
        }
    }

    private void handleScanResult(Result observerRefreshable) {
        startConfigurator(observerRefreshable.getText());
    }

    /**
     * Builds the whole scanner UI and must run before the CameraThread is created in onCreate,
     * because configureCameraView fills mPreview, which the camera thread receives.
     */
    private void initCameraMenuUI(Bundle bundle) {
        this.mTipTextResId = StringRes.qrcode_tip_connect;

        // Restores the menu mode from a saved state: index 1 means add-device, any other index
        // falls back to the connect hint; the camera rotation is restored next to it.
        if (bundle != null) {
            this.mCurrentMenuIndex = bundle.getInt("CurrentMenuIndex", 0);
            this.mSecondMenu = this.mCurrentMenuIndex == 1;
            this.mTipTextResId = this.mCurrentMenuIndex != 0 ? StringRes.qrcode_tip_add_device : StringRes.qrcode_tip_connect;
            this.mCwRotationFromDisplayToCamera = bundle.getInt("CwRotationFromDisplayToCamera", -1);
        }

        // Goes through the overridden setContentView, so the window is made full-screen as soon as
        // the layout is set.
        setContentView(LayoutRes.activity_qrcode);
        // The control layout is inflated with no parent and added to the root by hand; only large
        // screens wire its animation callback.
        ControlRelativeLayout layout = (ControlRelativeLayout) getLayoutInflater().inflate(LayoutRes.qrcode_control_layout, null);
        this.mCameraCtrlLayout = layout;
        if (!this.isSmallScreen) {
            layout.setCallback(this.animationHelper);
        }
        this.mMenuLayout = (MenuRelativeLayout) getLayoutInflater().inflate(LayoutRes.qrcode_menu_layout, null);
        this.mRootLayout = (RelativeLayout) findViewById(ResourceIds2.root_layout);
        this.mRootLayout.addView(this.mCameraCtrlLayout);
        this.mSurfaceView = (SurfaceView) findViewById(ResourceIds2.surface_view);
        this.mFlashView = (ImageView) findViewById(ResourceIds2.blur_view);
        this.mFinderView = (FinderView) findViewById(ResourceIds2.finder_view);

        // Needs mSurfaceView, mFlashView and mFinderView, so it must run after the findViewById
        // calls above.
        configureCameraView();

        this.mExitButton = (ExitImageView) findViewById(ResourceIds2.exit_button);
        if (this.mExitButton != null) {
            setTitle(StringRes.qrcode_title);
            this.mExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "exit button click, finish activity");
                    QrcodeActivity.this.finish();
                }
            });
        }

        // Selecting an item updates mode and hint, stops any running DPP session in the view model
        // and restarts the preview so the next decoded code goes to the new flow.
        mMenuItemSelectListener = new CameraMenuView.OnMenuItemSelectListener() {
            @Override
            public void onMenuItemSelected(int index) {
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "onMenuItemSelected functionIndex=" + index);
                if (index == 0) {
                    mSecondMenu = false;
                    mTipTextResId = StringRes.qrcode_tip_connect;
                } else if (index == 1) {
                    mSecondMenu = true;
                    mTipTextResId = StringRes.qrcode_tip_add_device;
                    // Add-device mode shows a toast when Wi-Fi is not connected, but the mode is
                    // still selected.
                    if (!DeviceCapability.isWifiConnecting("WS_WLAN_QrcodeActivity", QrcodeActivity.this)) {
                        ToastUtils.showToastWithTextSize(QrcodeActivity.this, StringRes.qrcode_toast_wlan_not_connected, 14.0f);
                    }
                }
                if (mFinderView != null) {
                    mFinderView.setTipText(mTipTextResId);
                } else {
                    WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "mFinderView = null");
                }
                mCurrentMenuIndex = index;
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "onMenuItemSelected: mCurrentMenuIndex=" + mCurrentMenuIndex);
                mViewModel.setActive(mSecondMenu);
                mViewModel.stopSession();
                restartPreview();
            }
        };
        CameraMenuView menuView = new CameraMenuView(this, this.mMenuLayout, LayoutRes.qrcode_menu_item, mMenuItemSelectListener);
        this.mObjMenuManager = menuView;

        // A launch from the setup wizard always builds the menu with index 0 and the extra flag;
        // otherwise the restored or default index is selected.
        boolean isFromSetupWizard = false;
        if (getIntent().hasExtra("from_setup_wizard")) {
            isFromSetupWizard = getIntent().getBooleanExtra("from_setup_wizard", false);
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "initCameraMenuUI isFromSetupWizard = " + isFromSetupWizard);
        }

        if (isFromSetupWizard) {
            menuView.setupMenuItems(0, true);
        } else {
            menuView.initMenuItems(mCurrentMenuIndex);
        }

        this.mRotateTorchView = (RotateLottieAnimationView) findViewById(ResourceIds2.torch_view);
        animationHelper.bindTorch(mRotateTorchView, this);
        animationHelper.resetTorch(mRotateTorchView);

        // On tablets the torch button gets a top margin and starts invisible; setFlashVisible
        // shows it once the camera reports flash support.
        if (FeatureOption.isTabletDevice()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRotateTorchView.getLayoutParams();
            lp.topMargin = getResources().getDimensionPixelSize(DimenRes.qrcode_torch_margin_top);
            mRotateTorchView.setLayoutParams(lp);
            mRotateTorchView.setVisibility(View.INVISIBLE);
        }
        // Tablets and folding mode 1 get an end margin for the torch, but only where a task bar is
        // supported.
        if ((FeatureOption.isTabletDevice() || SettingsUtils.getFoldingMode(this) == 1) && FeatureOption.isSupportTaskBar()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRotateTorchView.getLayoutParams();
            lp.setMarginEnd(getResources().getDimensionPixelSize(DimenRes.qrcode_torch_margin_end));
            mRotateTorchView.setLayoutParams(lp);
        }
    }

    /**
     * arg1 carries the step from zoomBy; any positive value zooms in one step and zero or negative
     * zooms out.
     */
    private void handleFocusMessage(Message message) {
        int delta = message.arg1;
        if (this.mCameraController != null) {
            this.mCameraController.requestZoomStep(delta > 0);
        }
    }

    /**
     * Frames are dropped while preview mode is off; otherwise decoding moves off the main thread
     * so that YUV conversion and decoding do not block the UI.
     */
    private void decodeFrameAsync(byte[] data, int width, int height, int rotation) {
        if (!this.mIsPreviewMode) {
            return;
        }
        Rect frameRect = new Rect(0, 0, width, height);
        ThreadUtils.postOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                QrcodeActivity.this.decodeFrame(data, width, height, rotation);
            }
        });
    }

    /**
     * Sizes the preview from the screen sides. Small screen: a short side of 1080 gives a 1080 by
     * 1440 surface (4:3) and the same preview size. Tablet: 2560 by 1600 gives resolution (2560,
     * 1600) and a preview swapped to (1600, 2560). Other large screens keep width as the short
     * side and height as the long side.
     */
    private void configureCameraView() {
        RelativeLayout.LayoutParams previewParams =
                (RelativeLayout.LayoutParams) this.mSurfaceView.getLayoutParams();

        if (this.isSmallScreen) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "is small screen");
            int surfaceHeight = ScreenUtils.getShortSide(this, true) * 4 / 3;
            this.mScreenResolution = new Point(ScreenUtils.getShortSide(this, true), surfaceHeight);
            this.mPreview = new Point(this.mScreenResolution);
            previewParams.height = surfaceHeight;
        } else {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "is big screen");
            int surfaceWidth;
            if (FeatureOption.isTabletDevice()) {
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "is tablet screen");
                surfaceWidth = ScreenUtils.getLongSide(this, true);
                this.mScreenResolution = new Point(surfaceWidth, ScreenUtils.getShortSide(this, true));
                this.mPreview = new Point(this.mScreenResolution.y, this.mScreenResolution.x);
            } else if (ScreenUtils.isLandscape(this)) {
                surfaceWidth = ScreenUtils.getShortSide(this, false);
                this.mScreenResolution = new Point(surfaceWidth, ScreenUtils.getLongSide(this, false));
                this.mPreview = new Point(this.mScreenResolution);
            } else {
                surfaceWidth = ScreenUtils.getShortSide(this, true);
                this.mScreenResolution = new Point(surfaceWidth, ScreenUtils.getLongSide(this, true));
                this.mPreview = new Point(this.mScreenResolution);
            }
            previewParams.width = surfaceWidth;
        }

        // The finder overlay and blur view share the surface's layout params so they cover exactly
        // the camera preview.
        this.mSurfaceView.setLayoutParams(previewParams);
        this.mFinderView.setLayoutParams(previewParams);
        this.mFlashView.setLayoutParams(previewParams);
        // Registering the callback here means surface creation, and so camera attachment, can only
        // follow after the layout is set up.
        this.mSurfaceView.getHolder().addCallback(this.mSurfaceHolderCallback);

        BarcodeSurfaceMotionDetector motionDetector = new BarcodeSurfaceMotionDetector(this);
        motionDetector.setListener(this.mBarcodeMotionListener);
        this.mSurfaceView.setOnTouchListener(motionDetector);

        applyFinderSettings();
        layoutControlPanel();

        // Small screens put the menu in the bottom control dock; large screens place it inside the
        // finder view at a fixed width, bottom-aligned with the menu margin and centred.
        if (this.isSmallScreen) {
            this.mCameraCtrlLayout.addView(this.mMenuLayout);
        } else {
            this.mFinderView.addView(this.mMenuLayout);
            RelativeLayout.LayoutParams menuParams =
                    (RelativeLayout.LayoutParams) this.mMenuLayout.getLayoutParams();
            menuParams.width = getResources().getDimensionPixelSize(DimenRes.qrcode_menu_width);
            menuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            menuParams.bottomMargin = MenuRelativeLayout.Companion.getMenuMargin();
            menuParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.mMenuLayout.setLayoutParams(menuParams);
        }
    }

    /**
     * 为取景视图设置动画辅助类、屏幕分辨率与扫码提示文本。
     */
    private void applyFinderSettings() {
        this.mFinderView.setQrcodeAnimationHelper(this.animationHelper);
        this.mFinderView.setScreenResolution(this.mScreenResolution);
        this.mFinderView.setTipText(this.mTipTextResId);
    }

    /**
     * 使预览沉浸式全屏，并且状态栏与导航栏完全透明。
     */
    private void configureWindow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // With the mask equal to the flag and the value its complement, the masked bit ends up
        // cleared, so decor insets are no longer applied to the layout.
        window.setFlags(~WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        window.setDecorFitsSystemWindows(false);
        window.setNavigationBarContrastEnforced(false);

        View decorView = window.getDecorView();
        // This call replaces the earlier visibility flags, so the light-status-bar bit is removed
        // from that fresh value below.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // 获取当前 systemUiVisibility
        int sysUi = decorView.getSystemUiVisibility();

        // 移除 SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        sysUi &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

        decorView.setSystemUiVisibility(sysUi);

        // On large screens this call overwrites the previous visibility value with immersive
        // sticky full-screen and hidden navigation.
        if (!this.isSmallScreen) {
            // 大屏：沉浸式隐藏状态栏与导航栏
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }

    private void finishOnDialogDismiss(DialogInterface dialogInterface) {
        finish();
    }

    /**
     * Zoom is not applied straight away: it is sent as message 3 with the step in arg1 and a 10 ms
     * delay, then handled on the main looper by handleFocusMessage.
     */
    private void zoomBy(int coord) {
        DelayedTaskRunner w = mHdlWorker;
        if (w != null) {
            Message objNotify = w.obtainMessage(3, coord, 0);
            mHdlWorker.sendMessageDelayed(objNotify, 10L);
        }
    }

    /**
     * Asks the camera thread for another preview frame; it follows a frame with no code, a failed
     * controller result and a menu switch, which keeps the decode loop going.
     */
    private void restartPreview() {

        if (this.mCameraController != null) {
            mCameraController.requestNextPreview();
        }

    }

    /**
     * Small screens dock the controls at the bottom, full short-side width, with a shorter height
     * on small fold screens; large screens place them at the end edge with the long side as
     * height.
     */
    private void layoutControlPanel() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mCameraCtrlLayout.getLayoutParams();

        if (this.isSmallScreen) {
            int dockHeight = (SettingsUtils.isFoldSmallScreen(this) ?
                    getResources().getDimensionPixelSize(DimenRes.qrcode_control_height_fold_small) :
                    getResources().getDimensionPixelSize(DimenRes.qrcode_control_height));
            params.height = dockHeight;
            params.width = ScreenUtils.getShortSide(this, true);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.height = ScreenUtils.getLongSide(this, false);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        this.mCameraCtrlLayout.setLayoutParams(params);
    }

    /**
     * 仅在平板上根据是否支持闪光灯显示或隐藏手电筒按钮。
     */
    private void setFlashVisible(boolean isSupportFlash) {
        if (!FeatureOption.isTabletDevice()) {
            return;
        }
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "setFlashVisible isSupportFlash: " + isSupportFlash);

        if (this.mRotateTorchView != null) {
            this.mRotateTorchView.setVisibility(isSupportFlash ? View.VISIBLE : View.INVISIBLE);
        }

    }

    /**
     * Returns at once while a previous invalid-code dialog is showing, so repeated bad codes do
     * not stack dialogs.
     */
    private void showErrorDialog() {
        AlertDialog dialog = this.mAlertDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // The finder stops drawing while the dialog is up; the dismiss listener turns it back on.
        this.mFinderView.setCanDraw(false);
        COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(this);
        builder.setTitle(getString(StringRes.qrcode_invalid_title));

        // A null click listener still dismisses the dialog, which fires the dismiss listener and
        // resumes drawing.
        builder.setPositiveButton(StringRes.dialog_ok, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resumeFinderDrawing(dialog);
            }

        });
        // The reference is kept for the duplicate check above; outside touches cannot cancel the
        // dialog.
        this.mAlertDialog = builder.show();
        this.mAlertDialog.setCanceledOnTouchOutside(false);
    }

    @SuppressLint("MissingPermission")
    private void openSensorPrivacySettings() {
        Intent cameraPrivacyIntent = new Intent();
        cameraPrivacyIntent.setComponent(ComponentName.unflattenFromString(WirelessConfig.getClassFromConfig(WirelessSettingsApp.getAppContext(), 702)));
        cameraPrivacyIntent.setPackage(WirelessConfig.getPkgNameFromConfig(WirelessSettingsApp.getAppContext(), 14));
        cameraPrivacyIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        cameraPrivacyIntent.putExtra(Intent.EXTRA_PACKAGE_NAME, getPackageName());
        cameraPrivacyIntent.putExtra(SensorPrivacyManager.EXTRA_SENSOR, SensorPrivacyManager.Sensors.CAMERA);
        CommonUtils.startActivityAsUserSafelyWithBundle(QrcodeActivity.this, cameraPrivacyIntent,
                new Bundle(), QrcodeActivity.this.getUser());
        awaitingSensorSettings = true;
    }

    /**
     * 显示扫码失败的对话框，对话框关闭时结束页面。
     */
    public void showScanFailedDialog() {
        // Unlike the invalid-code dialog, dismissing this one closes the activity; the torch
        // animation is reset after the dialog is shown.
        this.mFinderView.setCanDraw(false);
        COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(this);
        builder.setTitle(getString(StringRes.qrcode_scan_failed_title));

        builder.setPositiveButton(StringRes.dialog_ok, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finishOnDialogDismiss(dialog);
            }


        });
        builder.show();
        animationHelper.resetTorch(mRotateTorchView);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // 在 Activity 创建时应用分辨率
        Context updatedContext = ScreenUtils.applyDisplayDensity(base);
        super.attachBaseContext(updatedContext);
    }

    @Override
    public void onPreviewFrame(CameraThread rawPreview, final byte[] frameData,
                        final int width, final int height, final int rotation) {
        DelayedTaskRunner w = this.mHdlWorker;
        if (w != null) {
            w.post(new Runnable() {
                @Override
                public void run() {
                    QrcodeActivity.this.onPreviewFrame(frameData, width, height, rotation);
                }
            });
        }

    }

    @Override
    public void onCameraCreated(CameraThread rawPreview, CameraManager previewManager) {
        DelayedTaskRunner w = this.mHdlWorker;
        if (w != null) {
            w.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (this.mVelocityTracker == null) {
            this.mVelocityTracker = VelocityTracker.obtain();
        }

        this.mVelocityTracker.addMovement(motionEvent);
        if (this.mGestureDetector == null) {
            this.mGestureDetector = new GestureDetector(QrcodeActivity.this, new TouchGestureListener());
        }
        this.mGestureDetector.onTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onFlashSupported(CameraThread rawPreview, final boolean isSupportFlash) {
        DelayedTaskRunner w = this.mHdlWorker;
        if (w != null) {
            w.post(new Runnable() {
                @Override
                public void run() {
                    QrcodeActivity.this.onFlashSupportResult(isSupportFlash);
                }
            });
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null && res.getConfiguration().fontScale != 1.0f) {
            Configuration config = res.getConfiguration();
            config.fontScale = 1.0f;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 1) {
            Object objBitmapResult = message.obj;
            onScanPreviewFinish(objBitmapResult instanceof Result ? (Result) objBitmapResult : null);
        } else if (message.what == 3) {
            handleFocusMessage(message);
        } else {
            if (message.what != 5) {
                return false;
            }
            this.mOrientationListenerList.notifyReset();
        }
        return true;
    }

    /**
     * Does nothing when the camera thread is gone, such as after onDestroy.
     */
    public void switchTorch(boolean enable) {
        if (this.mCameraController != null) {
            this.mCameraController.requestTorch(enable);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @SuppressLint("MissingInflatedId")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with scheduleExit in onDestroy: a new scanner cancels any exit planned by an
        // earlier one.
        QrScanProcessManager.INSTANCE.cancelExit();
        ThemeUtils.applyTheme(this);
        this.isSmallScreen = SettingsUtils.isNotUnfolded(this);
        // Small screens and non-tablet devices currently in portrait request one fixed
        // orientation; tablets and landscape large screens request the other.
        if (this.isSmallScreen || (!FeatureOption.isTabletDevice() && !ScreenUtils.isLandscape(this))) {
            setRequestedOrientation(1);
        } else {
            setRequestedOrientation(0);
        }
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "onCreate");
        this.mHdlWorker = new DelayedTaskRunner(Looper.getMainLooper(), this);
        initCameraMenuUI(savedInstanceState);
        this.mDecoder = new BitmapDecoder(this, null);
        this.mIsPreviewMode = true;
        if (this.mCameraController != null) {
            this.mCameraController.start();
            this.mCameraController = null;
        }
        // Any earlier controller is dropped first; the new one gets this activity as preview
        // callback and the preview size found by configureCameraView.
        this.mCameraController = new CameraThread(this, this, this.mPreview);
        this.mCameraController.onOrientationChanged(this.mCwRotationFromDisplayToCamera);

        // The view model belongs to this activity's ViewModelStore, and the selected mode is
        // passed to it before any code is decoded.
        mViewModel = new androidx.lifecycle.ViewModelProvider(this).get(WifiDppViewModel.class);
        mViewModel.setActive(mSecondMenu);
        if (this.mDeviceOrientationListener == null) {
            this.mDeviceOrientationListener = new DeviceOrientationListener(this);
        }

        this.mOrientationListenerList.addListener(this.mFinderView);
        // Only large screens rotate the control panel, menu and exit button with the device; small
        // screens rotate just the finder and, in the orientation listener, the torch.
        if (!this.isSmallScreen) {
            this.mCameraCtrlLayout.setMScreenResolution(this.mScreenResolution);
            this.mCameraCtrlLayout.setQrcodeAnimationHelper(this.animationHelper);
            this.mMenuLayout.setQrcodeAnimationHelper(this.animationHelper);
            this.mExitButton.setQrcodeAnimationHelper(this.animationHelper);
            this.mOrientationListenerList.addListener(this.mCameraCtrlLayout);
            this.mOrientationListenerList.addListener(this.mMenuLayout);
            this.mOrientationListenerList.addListener(this.mExitButton);
        }
        this.mDeviceOrientationListener.enable();
        this.mOrientationListenerList.notifyEnd();
        // Message 5 runs notifyReset on the dispatcher 600 ms after creation.
        Message msg = this.mHdlWorker.obtainMessage(5);
        this.mHdlWorker.sendMessageDelayed(msg, 600L);
        if (FeatureOption.isSupportStealthSecurityMode()) {
            getContentResolver().registerContentObserver(Settings.Global.getUriFor("stealth_security_mode"),
                    false, mStealModeObserver);
        }
        // The blur controller draws into the same view used as the preview overlay and is fed
        // frames from decodeFrame.
        mBlurHelper = new CameraBlurController(this, mFlashView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "onDestroy");
        if (this.mCameraController != null) {
            this.mCameraController.start();
            this.mCameraController = null;
        }

        if (this.mDeviceOrientationListener != null) {
            this.mDeviceOrientationListener.disable();
        }

        if (this.mDppQrCodeScannerController != null) {
            mDppQrCodeScannerController.release();
            this.mDppQrCodeScannerController = null;
        }
        if (mAddDevice != null) {
            mAddDevice.release();
            mAddDevice = null;
        }

        if (this.mHdlWorker != null) {
            this.mHdlWorker.removeCallbacksAndMessages(null);
            this.mHdlWorker = null;
        }
        if (this.mSurfaceView != null && this.mSurfaceView.getHolder() != null) {
            this.mSurfaceView.getHolder().removeCallback(this.mSurfaceHolderCallback);
        }

        if (mSensorPrivacyListener != null) {
            getSystemService(SensorPrivacyManager.class).removeSensorPrivacyListener(
                    SensorPrivacyManager.Sensors.CAMERA, mSensorPrivacyListener);
            mSensorPrivacyListener = null;
        }

        this.mOrientationListenerList.cancel();
        QrScanProcessManager.INSTANCE.scheduleExit();

        this.mBlurHelper.release();

        if (FeatureOption.isSupportStealthSecurityMode() && mStealModeObserver != null) {
            getContentResolver().unregisterContentObserver(mStealModeObserver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "onPause");
        this.mResumed = false;
        this.mWasPaused = true;
        this.mFinderView.setLineHide(true);

        if (mCameraController != null) {
            mCameraController.requestPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.mCameraController != null && checkCameraAllowed()) {
            this.mCameraReady = true;
            mCameraController.requestCreateCamera(true);
            keepScreenOnIfReady();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "onResume");
        this.mResumed = true;
        // The scan line is shown again only after a real pause; a first resume leaves it as
        // created.
        if (this.mWasPaused) {
            this.mFinderView.setLineHide(false);
        }

        if (this.mCameraController != null) {
            this.mCameraController.requestResume();
        }

        // Uses mCameraReady from the previous pass, so on a later resume the screen is kept on
        // before the camera is re-created below.
        keepScreenOnIfReady();

        // Each resume re-runs the privacy check; a blocked camera leaves mCameraReady as it was
        // and relies on the privacy listener or the stealth observer to start it later.
        if (this.mCameraController != null && checkCameraAllowed()) {
            this.mCameraReady = true;
            this.mCameraController.requestCreateCamera(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "onSaveInstanceState");
        outState.putInt("CurrentMenuIndex", this.mCurrentMenuIndex);
        // The saved rotation comes from the camera thread and is handed back to it through
        // onOrientationChanged after recreation.
        outState.putInt("CwRotationFromDisplayToCamera", this.mCameraController.getDisplayRotation());
    }

    @Override
    protected void onStart() {
        super.onStart();
        SatelliteManager.INSTANCE.addListener(this, this);
    }

    @Override
    protected void onStop() {
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "onStop");
        this.mBlurHelper.updateBlur();
        // 标记在下一帧解码时隐藏模糊视图
        mNeedHideBlur.compareAndSet(false, true);

        super.onStop();

        SatelliteManager.INSTANCE.removeListener(this);
    }

    @Override
    public void onUsingSatelliteNetworkChange(boolean state) {
        if (state) {
            finish();
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        configureWindow();
    }

    /**
     * 相机线程的回调，每一帧都会回调
     *
     * @param frameData 原始帧数据
     */
    private void onPreviewFrame(byte[] frameData, int width, int height, int rotation) {
        decodeFrameAsync(frameData, width, height, rotation);
    }

    private void onFlashSupportResult(boolean isSupportFlash) {
        setFlashVisible(isSupportFlash);
    }

    /**
     * Runs on a background thread. The frame becomes a Bitmap, feeds the blur controller, is
     * decoded and then recycled; the Result or null is sent to the main looper as message 1.
     */
    private void decodeFrame(byte[] frameData, int width, int height, int rotation) {
        final long frameTimeMs = System.currentTimeMillis();

        Bitmap previewBitmap = CameraManager.yuvToBitmap(frameData, width, height, rotation);

        // onStop 之后的首帧：若标志已设置则延迟隐藏模糊视图
        if (mNeedHideBlur.compareAndSet(true, false)) {
            mBlurHelper.hideBlurViewDelayed();
        }

        mBlurHelper.requestBlur(previewBitmap);

        Result result = null;
        if (previewBitmap != null) {
            result = decodeBitmap(previewBitmap);
        }
        // The bitmap is recycled right after decoding, so it must not be used after this point;
        // decodeBitmap's recycled check covers that case.
        if (previewBitmap != null) {
            previewBitmap.recycle();
        }

        // The local copy avoids the field turning null between the check and the send if onDestroy
        // runs meanwhile.
        DelayedTaskRunner worker = this.mHdlWorker;
        if (worker != null) {
            Message onScanDoneEvent =
                    worker.obtainMessage(1, result);

            worker.sendMessage(onScanDoneEvent);
        }
    }

    private void attachSurface(SurfaceHolder surfaceHolder) {
        if (this.mCameraController != null) {
            mCameraController.surfaceCreated(surfaceHolder);
        }
    }

    /**
     * Losing the surface also clears keep-screen-on, because no preview is visible.
     */
    private void detachSurface() {
        if (this.mCameraController != null) {
            mCameraController.requestSurfaceDestroy();
        }
        setKeepScreenOn(false);
    }

    /**
     * 取到接收到的结果消息，控制逻辑由此处理
     *
     * @param scanResult 扫码结果
     */
    private void onScanPreviewFinish(Result scanResult) {

        // Out of preview mode a result is only logged. In preview mode a code goes to the flow
        // controllers and no code requests the next frame, so each result either ends in a
        // controller or in another frame.
        boolean flag = this.mIsPreviewMode;
        if (!flag) {
            if (scanResult != null) {
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_QrcodeActivity", "onScanPreviewFinish: !mIsPreviewMode: " + scanResult.toString());
            }
        } else {
            if (scanResult != null) {
                handleScanResult(scanResult);
            } else {
                restartPreview();
            }
        }

    }


    /**
     * Turns flings into menu moves and taps into item selection; both are posted to the
     * main-looper runner instead of changing the menu inside the gesture callback.
     */
    private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

        // 标识是向前翻页
        private boolean mPreDownFlag = false;

        /**
         * Set when a fling means the next menu item; both flags are reset at the start of each
         * fling.
         */
        private boolean mNextUpFlag = false;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling without both events is consumed and does nothing.
            if (e1 == null || e2 == null) {
                return true;
            }
            // 重置标志
            this.mPreDownFlag = false;
            this.mNextUpFlag = false;
            if (QrcodeActivity.this.isSmallScreen) {
                // 左右滑动切换
                if (isSwipe(e1.getX(), e2.getX(), e2.getY(), e1.getY(), velocityX)) {
                    this.mPreDownFlag = true;
                } else if (isSwipe(e2.getX(), e1.getX(), e2.getY(), e1.getY(), velocityX)) {
                    this.mNextUpFlag = true;
                }
            } else {
                // 按当前设备方向判断
                int angle = QrcodeActivity.this.mCurrentDisplayOrientation;
                switch (angle) {
                    case 0:
                        if (isSwipe(e1.getX(), e2.getX(), e2.getY(), e1.getY(), velocityX)) {
                            this.mPreDownFlag = true;
                        } else if (isSwipe(e2.getX(), e1.getX(), e2.getY(), e1.getY(), velocityX)) {
                            this.mNextUpFlag = true;
                        }
                        break;
                    // At 90 degrees an upward move (e1.y - e2.y > 100) means previous; 270 uses
                    // the reverse.
                    case 90:
                        // 判断主要使用Y轴
                        if (isSwipe(e2.getY(), e1.getY(), e2.getX(), e1.getX(), velocityY)) {
                            this.mPreDownFlag = true;
                        } else if (isSwipe(e1.getY(), e2.getY(), e2.getX(), e1.getX(), velocityY)) {
                            this.mNextUpFlag = true;
                        }
                        break;
                    case 180:
                        if (isSwipe(e2.getX(), e1.getX(), e2.getY(), e1.getY(), velocityX)) {
                            this.mPreDownFlag = true;
                        } else if (isSwipe(e1.getX(), e2.getX(), e2.getY(), e1.getY(), velocityX)) {
                            this.mNextUpFlag = true;
                        }
                        break;
                    case 270:
                        // 判断主要使用Y轴
                        if (isSwipe(e1.getY(), e2.getY(), e2.getX(), e1.getX(), velocityY)) {
                            this.mPreDownFlag = true;
                        } else if (isSwipe(e2.getY(), e1.getY(), e2.getX(), e1.getX(), velocityY)) {
                            this.mNextUpFlag = true;
                        }
                        break;
                }
            }
            // Nothing is applied once the runner has been cleared in onDestroy.
            if (QrcodeActivity.this.mHdlWorker != null) {
                QrcodeActivity.this.mHdlWorker.post(() -> applyPendingSwipes());
            }
            return true;
        }

        /**
         * 菜单控件交互判定，防止误触
         */
        boolean isSwipe(float fUpX, float fBTommY, float fMinX, float fMaxX, float fMinVeY) {
            // 滑动距离大于100
            return fBTommY - fUpX > 100.0f &&
                    // 垂直方向偏移小于500
                    Math.abs(fMinX - fMaxX) < 500.0f &&
                    // 滑动速度大于200
                    Math.abs(fMinVeY) > 200.0f;
        }

        /**
         * Both flags can be checked in one pass, but one fling sets at most one of them because of
         * the else-if tests.
         */
        private void applyPendingSwipes() {
            if (mPreDownFlag) {
                // swipe backward
                QrcodeActivity.this.mObjMenuManager.selectPrevious();
            }
            if (mNextUpFlag) {
                // swipe forward
                QrcodeActivity.this.mObjMenuManager.selectNext();
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Raw screen coordinates are used because the menu may be rotated or placed in another
            // parent; the index is resolved now and applied on the next main-looper pass.
            final int index = QrcodeActivity.this.mObjMenuManager.findTouchedItem((int) e.getRawX(), (int) e.getRawY());
            if (QrcodeActivity.this.mHdlWorker != null) {
                QrcodeActivity.this.mHdlWorker.post(new Runnable() {
                    @Override
                    public void run() {
                        QrcodeActivity.this.mObjMenuManager.selectItem(index);
                    }
                });
            }
            return true;
        }

    }

    /**
     * Turns raw sensor angles into snapped 90-degree steps and pushes a change to the dispatcher
     * and the menu.
     */
    private class DeviceOrientationListener extends OrientationEventListener {

        DeviceOrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // -1 is the listener's unknown-orientation value, for example when the device lies
            // flat, and is ignored.
            if (orientation == -1) {
                return;
            }
            // Tablets shift the sensor angle by 90 degrees before snapping, so 300 becomes 30.
            if (FeatureOption.isTabletDevice()) {
                orientation = (orientation + 90) % 360;
            }

            int newOrientation = computeRotation(orientation, mCurrentDisplayOrientation);

            if (mCurrentDisplayOrientation != newOrientation) {
                mCurrentDisplayOrientation = newOrientation;

                // Only small screens rotate the torch here; on large screens the torch is not
                // registered with the dispatcher.
                if (isSmallScreen) {
                    mRotateTorchView.rotateTo(mCurrentDisplayOrientation, true);
                }

                QrcodeActivity.this.mOrientationListenerList.setValue(mCurrentDisplayOrientation);
                QrcodeActivity.this.mObjMenuManager.setRotation(mCurrentDisplayOrientation);
            }
        }

        /**
         * Rotation changes only when the new angle is at least 65 degrees from the current one,
         * measured the short way round. With current 0, an angle of 70 gives (70 + 30) / 90 * 90 =
         * 90; 50 is too close and stays 0; 290 is 70 away the short way and gives 320 / 90 * 90 =
         * 270; 300 is only 60 away and stays 0.
         */
        private int computeRotation(int orientation, int currentOrientation) {
            boolean canRotate = true;
            // If orientation is not changed or the change is not distinct enough return current
            if (currentOrientation != -1) {
                final int deltaOrientation = Math.abs(orientation - currentOrientation);
                canRotate = (Math.min(deltaOrientation, 360 - deltaOrientation) >= 65);
            }

            // Snap to 90° steps or return current
            if (canRotate) {
                return ((orientation + 30) / 90 * 90) % 360;
            }
            return currentOrientation;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(
                SettingsUtils.secondSettingType,
                SettingsUtils.thirdSettingType
        );
    }
}
