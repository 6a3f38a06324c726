package app.qrcode;

import android.text.TextUtils;

/**
 * A Wi-Fi Easy Connect (DPP) code: "DPP:" followed by ';'-separated fields, of which the public
 * key "K:" is required and the information "I:" names the device.
 */
public final class WifiQrCode {
    private static final String SCHEME_DPP = "DPP:";

    private final String qrCode;
    private final String information;

    /** @throws IllegalArgumentException when the text is no DPP code with a public key */
    public WifiQrCode(String qrCode) {
        if (qrCode == null || !qrCode.startsWith(SCHEME_DPP)) {
            throw new IllegalArgumentException("not a DPP code");
        }
        String key = null;
        String info = null;
        for (String field : qrCode.substring(SCHEME_DPP.length()).split(";")) {
            if (field.startsWith("K:")) {
                key = field.substring(2);
            } else if (field.startsWith("I:")) {
                info = field.substring(2);
            }
        }
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("DPP code without a public key");
        }
        this.qrCode = qrCode;
        this.information = info;
    }

    /** Null for any text that is no DPP code. */
    public static WifiQrCode parse(String qrCode) {
        try {
            return new WifiQrCode(qrCode);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getQrCode() {
        return qrCode;
    }

    /** The device's name from the code, or null when the code carries none. */
    public String getSsid() {
        return information;
    }
}
