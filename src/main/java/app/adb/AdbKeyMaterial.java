/*
 * Immutable pair of an RSA private key and the matching public key for the app's ADB identity;
 * both are required to be non-null at construction.
 */
package app.adb;

import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import kotlin.jvm.internal.Intrinsics;

/**
 * ADB-Schlüsselpaar der App.
 *
 * @property privateKey RSA-Privatschlüssel der ADB-Identität.
 * @property publicKey Öffentlicher RSA-Schlüssel der ADB-Identität.
 */
public final class AdbKeyMaterial {
    private final PrivateKey privateKey;
    private final RSAPublicKey publicKey;

    public AdbKeyMaterial(PrivateKey privateKey, RSAPublicKey publicKey) {
        Intrinsics.checkNotNullParameter(privateKey, "privateKey");
        Intrinsics.checkNotNullParameter(publicKey, "publicKey");
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public final PrivateKey getPrivateKey() {
        return this.privateKey;
    }

    public final RSAPublicKey getPublicKey() {
        return this.publicKey;
    }

    @Override
    public String toString() {
        // Returns fixed text, so logging or printing the object never shows either key.
        return "AdbKeyMaterial(redacted)";
    }
}
