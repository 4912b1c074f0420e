/*
 * Returns true only when the signature, Base64-decoded, verifies over the bytes of signedData
 * under the Base64 X.509 public key; any empty input or any exception gives false with a warning
 * log.
 */
package com.cs.bd.subscribe.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.cs.bd.subscribe.log.LogHelper;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature against the app's Play licence key (RSA, SHA1withRSA).
 */
public class SignatureVerifier {

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            LogHelper.warn("Purchase verification failed: missing data.");
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // getBytes uses the platform default charset, UTF-8 on Android, so signedData must be
            // the exact text that was signed.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LogHelper.warn("Purchase verification failed: " + e);
            return false;
        }
    }
}
