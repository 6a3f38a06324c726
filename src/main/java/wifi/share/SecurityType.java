/*
 * Maps the security-type strings of a Wi-Fi QR code onto a few constants, treating a missing type
 * as no password.
 */
package wifi.share;

enum SecurityType {
    WEP,
    WPA,
    NO_PASSWORD,
    WPA2_EAP,
    SAE;

    static SecurityType parse(String type) {
        if (type == null) return SecurityType.NO_PASSWORD;

        switch (type) {
            case "WPA":
            case "WPA2":
                return WPA;
            case "WEP":
                return WEP;
            case "SAE":
                return SAE;
            case "nopass":
                return NO_PASSWORD;
            case "WPA2-EAP":
                return WPA2_EAP;
            default:
                // Matching is case-sensitive, so any other string, even lowercase "wpa", is
                // rejected.
                throw new IllegalArgumentException(type);
        }
    }
}
