package app.launcher.prefs;

/**
 * System actions: settings screens and YouTube. openSettings decides separately for each
 * LaunchTarget.
 */
public interface SystemActions {
    /**
     * Each call covers one LaunchTarget; its boolean is that call's own result.
     */
    boolean openSettings(LaunchTarget target);

    boolean launchYoutube();

    boolean isYoutubeAvailable();
}
