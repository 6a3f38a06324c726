/*
 * Gives style and theme resource ids the names that the app's dialogs, loading views and pages ask
 * for. Many names share one style: five dialog names resolve to AlertDialogTheme and three
 * progress names resolve to ProgressDialogTheme, so changing either theme restyles all of its
 * users at once.
 */
package com.oplus.wirelesssettings;

/**
 * Style and theme resource ids under the names the code uses.
 */
public final class StyleRes {
    public static final int ALERT_DIALOG_STYLE = R.style.RenameDialogTheme;
    public static final int alert_dialog_theme = R.style.AlertDialogTheme;
    public static final int BLUETOOTH_DETAIL = R.style.BluetoothDetailTheme;
    public static final int cert_dialog_style = R.style.AlertDialogTheme;
    public static final int codec_dialog_style = R.style.AlertDialogTheme;
    public static final int dialog_theme = R.style.AlertDialogTheme;
    public static final int loadingDialog = R.style.ProgressDialogTheme;
    public static final int loadingInputPreference = R.style.LoadingInputPreference;
    public static final int loadingViewTheme = R.style.LoadingViewTheme;
    public static final int progressDialogStyle = R.style.ProgressDialogTheme;
    public static final int resetDialogStyle = R.style.AlertDialogTheme;
    /**
     * themeDefault and themeWizard are whole-screen themes; the other names style dialogs, loading
     * views or a single preference.
     */
    public static final int themeDefault = R.style.SettingsTheme;
    public static final int themeWizard = R.style.SettingsWizardTheme;
    public static final int WifiDppProgressDialog = R.style.ProgressDialogTheme;
}
