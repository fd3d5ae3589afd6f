package app.launcher.prefs;

/**
 * AdbDebugManager reads wantsStockDisabled and isKeepAdbEnabled to decide adb_enabled. After runs it
 * writes the wantsStockDisabled, pendingReDisable, needsSetup and wizardDismissed flags.
 */
public interface SettingsStore {
    void saveLastRun(LastRun lastRun);

    boolean needsSetup();

    boolean isWizardDismissed();

    long getLastAdbConnectionMs();

    boolean isApprovalExpired();

    boolean wantsStockDisabled();

    boolean isKeepAdbEnabled();

    LastRun getLastRun();

    boolean isPendingReDisable();

    void setKeepAdbEnabled(boolean keepAdbEnabled);

    void setApprovalExpired(boolean approvalExpired);

    void setPendingReDisable(boolean pendingReDisable);

    void setLastAdbConnectionMs(long lastAdbConnectionMs);

    void setNeedsSetup(boolean needsSetup);

    void setWantsStockDisabled(boolean wantsStockDisabled);

    void setWizardDismissed(boolean wizardDismissed);
}
