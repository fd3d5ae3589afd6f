/*
 * Creates new ADB sessions, either with no arguments or for a given connection kind.
 */
package app.adb;

/**
 * Erzeugt frische ADB-Sitzungen.
 */
public interface SessionFactory {
    AdbSession createSession();

    AdbSession createSessionFor(ConnectionKind connectionKind);
}
