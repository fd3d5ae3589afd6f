/*
 * Closeable ADB session that connects, runs shell commands, can be cancelled, and closes without
 * throwing checked exceptions.
 */
package app.adb;

import java.io.Closeable;

/**
 * ADB-Sitzung, über die Befehle gesendet werden.
 */
public interface AdbSession extends Closeable {
    ConnectionKind getTarget();

    void connect() throws OperationException;

    ShellResult send(ShellCommand command) throws OperationException;

    void cancel();

    @Override
    void close();
}
