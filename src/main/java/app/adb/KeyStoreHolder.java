/*
 * Supplies the ADB RSA key pair and keeps it in memory after the first successful load.
 * loadKeyMaterial either generates a 2048-bit pair and writes the PKCS#8 private-key bytes to the
 * KeyBytesStore, or decodes stored bytes and rebuilds the public key from the private key. Both
 * public methods hold the same lock, so on one holder two threads cannot each generate and store a
 * different key.
 */
package app.adb;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;

import kotlin.jvm.internal.Intrinsics;

/**
 * The app's ADB RSA key, kept in the encrypted key file. The first load creates and stores the
 * key; later loads read it back once and keep it in memory.
 */
public final class KeyStoreHolder implements AdbKeyProvider {
    private final KeyBytesStore store;
    private final Object lock = new Object();
    /**
     * Null until loadKeyMaterial succeeds; nothing sets it back to null, so later calls skip the
     * store.
     */
    private AdbKeyMaterial material;

    public KeyStoreHolder(KeyBytesStore store) {
        Intrinsics.checkNotNullParameter(store, "store");
        this.store = store;
    }

    @Override
    public boolean isAvailable() {
        synchronized (lock) {
            if (material != null) {
                return true;
            }
            // Any exception while reading counts as no key, so this check never throws.
            try {
                return store.read() != null;
            } catch (Exception e) {
                return false;
            }
        }
    }

    @Override
    public AdbKeyMaterial loadKeyMaterial() throws IOException, GeneralSecurityException, AdbException {
        synchronized (lock) {
            if (material == null) {
                byte[] encoded = store.read();
                if (encoded == null) {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                    generator.initialize(2048);
                    KeyPair pair = generator.generateKeyPair();
                    // The key is written before it is cached; if write throws, material stays null
                    // and the next call generates a fresh pair.
                    store.write(pair.getPrivate().getEncoded());
                    material = new AdbKeyMaterial(pair.getPrivate(), (RSAPublicKey) pair.getPublic());
                } else {
                    material = decode(encoded);
                }
            }
            return material;
        }
    }

    private static AdbKeyMaterial decode(byte[] encoded) throws GeneralSecurityException, AdbException {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey;
        try {
            privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(encoded));
        } catch (GeneralSecurityException e) {
            throw new AdbException("Der gespeicherte ADB-Schlüssel ist unlesbar.");
        }
        // Only a CRT key exposes the public exponent, and the public key is rebuilt from it below.
        if (!(privateKey instanceof RSAPrivateCrtKey)) {
            throw new AdbException("Der gespeicherte ADB-Schlüssel ist kein RSA-CRT-Schlüssel.");
        }
        RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey) privateKey;
        BigInteger modulus = crtKey.getModulus();
        // The public key is modulus plus public exponent, so it need not be stored beside the
        // private key.
        RSAPublicKey publicKey = (RSAPublicKey) factory.generatePublic(
                new RSAPublicKeySpec(modulus, crtKey.getPublicExponent()));
        return new AdbKeyMaterial(privateKey, publicKey);
    }
}
