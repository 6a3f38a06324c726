/*
 * Opens the Wi-Fi QR code share screen for a parsed QR code, either behind a biometric check or
 * directly. showQrCode copies the parse result into fields, lazily builds one
 * BiometricPromptManager and calls authenticate. The manager's callback then either launches the
 * share activity or records a failed-show statistic. showQrCodeWithoutAuth skips the check and
 * launches at once. Both paths end in launchShareActivity, which packs the raw QR content, SSID,
 * password, share type, a show-password flag and a credentials Bundle into an explicit Intent.
 */
package wifi.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.qrcode.QrCodeIntentHelper;
import app.qrcode.QrCodeParseResult;

import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.biometric.BiometricPromptManager;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.wifi.WifiQrCodeShareActivity;

import java.util.HashMap;

/**
 * Wifi qr code sharer.
 *
 */
public class WifiQrCodeSharer {
    /**
     * Tag.
     */
    private static final String TAG = "524292" + WifiQrCodeSharer.class.getSimpleName();
    /**
     * Share type.
     */
    private final int shareType;
    /**
     * Context.
     */
    private final Context context;
    /**
     * Fragment.
     */
    private final Fragment fragment;
    /**
     * Biometric prompt manager.
     */
    private BiometricPromptManager biometricManager;
    /**
     * QR code content.
     */
    private String qrCodeContent;
    /**
     * SSID
     */
    private String ssid;
    /**
     * Password.
     */
    private String password;
    /**
     * Parse result of the latest call.
     */
    private QrCodeParseResult parseResult;

    /**
     * Constructor.
     *
     * @param context   Context
     * @param fragment  Fragment
     * @param shareType share type
     */
    public WifiQrCodeSharer(Context context, Fragment fragment, int shareType) {
        this.shareType = shareType;
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Builds the Wi-Fi credentials Bundle.
     */
    private Bundle buildCredentialsBundle(QrCodeParseResult qrCodeParseResult) {
        final Bundle wifiCredentialsBundle = new Bundle();
        // Only the Bundle gets the SSID passed through formatSsid; the plain "ssid" extra in
        // launchShareActivity carries the unformatted parsed value.
        final String ssid = QrCodeIntentHelper.formatSsid(qrCodeParseResult.getSsid());
        final String password = qrCodeParseResult.getPassword();
        final String securityType = qrCodeParseResult.getSecurity();
        final boolean isHidden = qrCodeParseResult.isHiddenSsid();
        wifiCredentialsBundle.putString("android.intent.extra.SSID", ssid);
        wifiCredentialsBundle.putString("android.intent.extra.PASSWORD", password);
        wifiCredentialsBundle.putString("android.intent.extra.SECURITY_TYPE", securityType);
        wifiCredentialsBundle.putBoolean("android.intent.extra.HIDDEN_SSID", isHidden);
        return wifiCredentialsBundle;
    }

    /**
     * Launches WifiQrCodeShareActivity.
     */
    private void launchShareActivity(String qrCodeContent, String ssid, String password,
                                     boolean showPsdDirectly,
                                     Bundle wifiCredentialsBundle) {
        final Intent intent = new Intent();
        intent.setClass(context, WifiQrCodeShareActivity.class);
        intent.putExtra("qr_code_content", qrCodeContent);
        intent.putExtra("ssid", ssid);
        intent.putExtra("password", password);
        // The share type given to the constructor is forwarded unchanged, and the same value picks
        // the statistics event id in trackShowEvent.
        intent.putExtra("oplus.wlan.tether.shareType", this.shareType);
        intent.putExtra("show.psd.directly", showPsdDirectly);
        intent.putExtra("android.intent.extra.WIFI_CREDENTIALS_BUNDLE", wifiCredentialsBundle);
        // The launch goes through CommonUtils.startActivitySafely rather than a direct
        // startActivity call on the context.
        CommonUtils.startActivitySafely(context, intent);

        // Passing 0 for both animations suppresses the transition; this is only possible when the
        // context is an Activity, so other contexts keep the default transition.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * Tracks WIFI_QRCODE_SHOW event.
     */
    private void trackShowEvent(int status) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("wifi_qrcode_show", String.valueOf(status));
        // The event id depends on shareType: 0 selects 2010201001, and every other value selects
        // 201020317.
        UserActionStatistics.reportCommonEvent(
                context,
                "2010201",
                shareType == 0
                        ? 2010201001
                        : 201020317,
                map);
    }

    /**
     * Shows qr code after authentication.
     *
     * @param qrCodeParseResult QrCodeParseResult
     */
    public void showQrCode(QrCodeParseResult qrCodeParseResult) {
        // These fields exist because the callback, created only once, reads them when it fires, so
        // it always sees the most recently stored values.
        parseResult = qrCodeParseResult;
        qrCodeContent = qrCodeParseResult.getQrCode();
        ssid = qrCodeParseResult.getSsid();
        password = qrCodeParseResult.getPassword();
        // Only the first call builds the manager and its callback; later calls reuse them and just
        // overwrite the fields above.
        if (biometricManager == null) {
            biometricManager = new BiometricPromptManager(context, fragment,
                    new BiometricPromptManager.Callback() {
                        @Override
                        public void onSuccess() {
                            WirelessLogUtils.logDebugIfEnabled(TAG, "auth success or no need");
                            // The authenticated path always asks the share screen to show the
                            // password directly.
                            launchShareActivity(qrCodeContent, ssid, password,
                                    true, buildCredentialsBundle(parseResult));
                        }

                        @Override
                        public void onError(final CharSequence errString) {
                            WirelessLogUtils.logDebugIfEnabled(TAG, "auth failed");
                            // A failed or cancelled check opens no screen and only reports the
                            // show event with status 0.
                            trackShowEvent(0);
                        }
                    });
        }
        // Authentication is requested on every call, and whether the share screen opens depends
        // only on which callback the manager invokes.
        biometricManager.authenticate();
    }

    /**
     * Shows qr code without authentication.
     *
     * @param qrCodeParseResult QrCodeParseResult
     */
    public void showQrCodeWithoutAuth(QrCodeParseResult qrCodeParseResult, boolean showPsdDirectly) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "showQrCodePageWithoutAuth");
        qrCodeContent = qrCodeParseResult.getQrCode();
        ssid = qrCodeParseResult.getSsid();
        password = qrCodeParseResult.getPassword();
        // Unlike the authenticated path, the caller chooses showPsdDirectly here, and the Bundle
        // is built from the argument rather than the parseResult field.
        launchShareActivity(qrCodeContent, ssid, password, showPsdDirectly,
                buildCredentialsBundle(qrCodeParseResult));
    }
}
