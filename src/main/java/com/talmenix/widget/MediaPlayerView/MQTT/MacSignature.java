/*
 * Signs text with HmacSHA1, using the UTF-8 bytes of both the text and the key.
 */
package com.talmenix.widget.MediaPlayerView.MQTT;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MacSignature {

    /**
     * UTF-8 is used for both inputs so the signature does not depend on the platform charset.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Base64 (no line breaks) of the HmacSHA1 of text under secretKey.
     */
    public static String macSignature(String text, String secretKey)
            throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(UTF_8), "HmacSHA1"));
        byte[] digest = mac.doFinal(text.getBytes(UTF_8));
        // A SHA-1 MAC is 20 bytes, so the result is always 28 Base64 characters ending in one "=",
        // and NO_WRAP keeps it on one line.
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }
}
