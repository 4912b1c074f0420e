/*
 * Generates two RSA key pairs and signs a purchase JSON with SHA1withRSA under one of them. It
 * then passes the keys and signature, Base64-encoded without line wraps, to
 * SignatureVerifier.verifyPurchase. Four calls expect false: a key string that is not an encoded
 * key, the other pair's key, changed data and an empty signature. The matching key with the
 * unchanged data and signature is expected to pass.
 */
package com.cs.bd.subscribe.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;

/** The licence check on purchases: only data signed for the app's Play key passes. */
public class SignatureVerifierTest {

    @Test
    public void placeholderOrForeignKeyRefusesAndTheRightKeyPasses() throws Exception {
        String data = "{\"productId\":\"week_9.99\",\"purchaseToken\":\"t\"}";
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair appKey = generator.generateKeyPair();
        KeyPair otherKey = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(appKey.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        // getEncoded gives the X.509 form of the public key, which verifyPurchase is expected to
        // decode from Base64.
        String appPublic = Base64.encodeToString(appKey.getPublic().getEncoded(), Base64.NO_WRAP);
        String otherPublic = Base64.encodeToString(otherKey.getPublic().getEncoded(), Base64.NO_WRAP);

        assertFalse(SignatureVerifier.verifyPurchase("YOUR_GOOGLE_PLAY_LICENSE_KEY", data, signature));
        assertFalse(SignatureVerifier.verifyPurchase(otherPublic, data, signature));
        // Changing week to month alters the signed bytes, so the same signature no longer matches.
        assertFalse(SignatureVerifier.verifyPurchase(appPublic, data.replace("week", "month"), signature));
        assertFalse(SignatureVerifier.verifyPurchase(appPublic, data, ""));
        assertTrue(SignatureVerifier.verifyPurchase(appPublic, data, signature));
    }
}
