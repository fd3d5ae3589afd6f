/*
 * Contract for checking whether key material is present and for loading it, which may fail with
 * I/O, crypto or ADB errors.
 */
package app.adb;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Liefert den ADB-Schlüssel der App.
 */
public interface AdbKeyProvider {
    boolean isAvailable();

    AdbKeyMaterial loadKeyMaterial() throws IOException, GeneralSecurityException, AdbException;
}
