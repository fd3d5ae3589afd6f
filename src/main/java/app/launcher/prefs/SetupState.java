package app.launcher.prefs;

/**
 * Setup status queries. accepts decides separately for each LaunchTarget.
 */
public interface SetupState {
    boolean accepts(LaunchTarget target);

    boolean isConnected();

    boolean isReady();
}
