package cn.alletia.nga.sdk;

import android.text.TextUtils;
import android.util.Base64;

import cn.alletia.nga.config.SdkSetting;
import cn.alletia.nga.net.security.crypto.error.CipherException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * The SDK's version, and the ad server's RSA public key ("rk" from the config) its requests are
 * ciphered for.
 */
public final class SdkInfo {

    private static final String VERSION = "2.0.0";
    /**
     * Volatile because it is written by init and read from any thread without a lock.
     */
    private static volatile PublicKey serverKey;

    private SdkInfo() {
    }

    public static String getVersion() {
        return VERSION;
    }

    public static PublicKey getServerKey() {
        return serverKey;
    }

    public static void init(SdkSetting settings) throws CipherException {
        String rk = settings.get("rk");
        // A null or empty key fails here rather than as a key-parse error.
        if (TextUtils.isEmpty(rk)) {
            throw new CipherException("rsa public key missing");
        }
        try {
            // rk must be base64 of an X.509 (SubjectPublicKeyInfo) encoded RSA key.
            serverKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(rk, Base64.DEFAULT)));
        } catch (Exception e) {
            throw new CipherException("rsa public key invalid", e);
        }
    }
}
