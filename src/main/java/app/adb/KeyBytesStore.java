package app.adb;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Speicher für die Bytes des ADB-Schlüssels.
 */
public interface KeyBytesStore {
    /**
     * One call writes the whole key; read returns it, or null while none is stored.
     */
    void write(byte[] bytes) throws IOException, GeneralSecurityException;

    /**
     * Null means no key yet; KeyStoreHolder then generates and writes one.
     */
    byte[] read() throws IOException, GeneralSecurityException;
}
