package app.qrcode;

import android.content.Intent;
import android.text.TextUtils;

/**
 * One network as a QR code shares it: the security ("WPA", "SAE", "WEP" or "nopass"), the SSID,
 * the password and whether the SSID is hidden, with the saved network id and whether it is the
 * hotspot. It reads the generator intent's extras and "WIFI:" codes, and writes the code text.
 */
public final class QrCodeParseResult {
    static final String EXTRA_SECURITY = "security";
    static final String EXTRA_SSID = "ssid";
    static final String EXTRA_PRE_SHARED_KEY = "preSharedKey";
    static final String EXTRA_HIDDEN_SSID = "hiddenSsid";
    static final String EXTRA_NETWORK_ID = "networkId";
    static final String EXTRA_IS_HOTSPOT = "isHotspot";

    static final String SECURITY_NO_PASSWORD = "nopass";
    private static final String SCHEME_WIFI = "WIFI:";

    private final String security;
    private final String ssid;
    private final String password;
    private final boolean hiddenSsid;
    private final int networkId;
    private final boolean hotspot;

    private QrCodeParseResult(String security, String ssid, String password, boolean hiddenSsid,
            int networkId, boolean hotspot) {
        this.security = security;
        this.ssid = ssid;
        this.password = password;
        this.hiddenSsid = hiddenSsid;
        this.networkId = networkId;
        this.hotspot = hotspot;
    }

    /** Returns null when there is no SSID, or when a secured network has no password. */
    public static QrCodeParseResult create(String security, String ssid, String password,
            boolean hiddenSsid, int networkId, boolean hotspot) {
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }
        String type = TextUtils.isEmpty(security) ? SECURITY_NO_PASSWORD : security;
        if (!SECURITY_NO_PASSWORD.equals(type) && TextUtils.isEmpty(password)) {
            return null;
        }
        return new QrCodeParseResult(type, ssid, SECURITY_NO_PASSWORD.equals(type) ? null : password,
                hiddenSsid, networkId, hotspot);
    }

    /** Reads the extras that QrCodeIntentHelper puts; null when they name no valid network. */
    public static QrCodeParseResult fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_SSID)) {
            return null;
        }
        return create(intent.getStringExtra(EXTRA_SECURITY), intent.getStringExtra(EXTRA_SSID),
                intent.getStringExtra(EXTRA_PRE_SHARED_KEY), intent.getBooleanExtra(EXTRA_HIDDEN_SSID, false),
                intent.getIntExtra(EXTRA_NETWORK_ID, -1), intent.getBooleanExtra(EXTRA_IS_HOTSPOT, false));
    }

    /** Reads a "WIFI:S:...;T:...;P:...;H:...;;" code; null for any other text. */
    public static QrCodeParseResult fromQrCode(String code) {
        if (code == null || !code.startsWith(SCHEME_WIFI)) {
            return null;
        }
        String security = null;
        String ssid = null;
        String password = null;
        boolean hidden = false;
        StringBuilder field = new StringBuilder();
        String body = code.substring(SCHEME_WIFI.length());
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (c == '\\' && i + 1 < body.length()) {
                field.append(body.charAt(++i));
                continue;
            }
            if (c != ';') {
                field.append(c);
                continue;
            }
            String value = field.toString();
            field.setLength(0);
            if (value.startsWith("S:")) {
                ssid = value.substring(2);
            } else if (value.startsWith("T:")) {
                security = value.substring(2);
            } else if (value.startsWith("P:")) {
                password = value.substring(2);
            } else if (value.startsWith("H:")) {
                hidden = "true".equalsIgnoreCase(value.substring(2));
            }
        }
        return create(security, ssid, password, hidden, -1, false);
    }

    public String getSecurity() {
        return security;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public boolean isHiddenSsid() {
        return hiddenSsid;
    }

    public int getNetworkId() {
        return networkId;
    }

    /** The code text, with the special characters of the SSID and password escaped. */
    public String getQrCode() {
        StringBuilder code = new StringBuilder(SCHEME_WIFI)
                .append("S:").append(escape(ssid)).append(';')
                .append("T:").append(security).append(';')
                .append("P:").append(escape(password == null ? "" : password)).append(';');
        if (hiddenSsid) {
            code.append("H:true;");
        }
        return code.append(';').toString();
    }

    private static String escape(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == ';' || c == ',' || c == ':' || c == '"') {
                escaped.append('\\');
            }
            escaped.append(c);
        }
        return escaped.toString();
    }
}
