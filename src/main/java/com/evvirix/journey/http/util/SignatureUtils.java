/*
 * Computes an HMAC-SHA256 of the UTF-8 bytes of data, keyed with the UTF-8 bytes of the secret
 * key, and returns the 32-byte digest as 64 lower-case hex digits.
 */
package com.evvirix.journey.http.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request fields with the channel's secret key: HMAC-SHA256, as lower-case hex.
 */
public class SignatureUtils {

    public static String sign(String data, String secretKey) {
        Charset utf8 = Charset.forName("UTF-8");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(secretKey).getBytes(utf8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(utf8))) {
                // %02x pads each byte to two digits and formats a negative byte as unsigned, so -1
                // becomes ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
