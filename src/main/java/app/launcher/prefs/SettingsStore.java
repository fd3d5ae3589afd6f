package app.launcher.prefs;

/**
 * AdbDebugManager reads isPersistent and isKeepAdbOn to decide adb_enabled. After runs it writes
 * the active, restoring, dirty and scheduled flags.
 */
public interface SettingsStore {
    void saveLastRun(LastRun lastRun);

    boolean isDirty();

    boolean isScheduled();

    long getTimeout();

    boolean isRunning();

    boolean isPersistent();

    boolean isKeepAdbOn();

    LastRun getLastRun();

    boolean isRestoring();

    void setAutoStart(boolean autoStart);

    void setEnabled(boolean enabled);

    void setRestoring(boolean restoring);

    void setTimeout(long timeout);

    void setDirty(boolean dirty);

    void setActive(boolean active);

    void setScheduled(boolean scheduled);
}
