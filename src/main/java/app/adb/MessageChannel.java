package app.adb;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Nachrichtentransport einer ADB-Verbindung.
 */
public interface MessageChannel {
    /**
     * One call writes one message; read returns the next one.
     */
    void write(byte[] bytes) throws IOException, GeneralSecurityException;

    byte[] read() throws IOException, GeneralSecurityException;
}
