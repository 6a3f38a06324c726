package auth;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a service request: HMAC-SHA256 with the app key over the app id, the request path, the
 * timestamp and the package name, so the server can check the same fields it receives.
 */
public class Signer {

    public static String sign(long timestamp, String appId, String key, String path, String pkgName) {
        String content = appId + "&" + path + "&" + timestamp + "&" + pkgName;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }
}
