/*
 * Starts one fixed TV app package and Android settings screens from the application context.
 * findLeanbackIntent prefers the package's leanback launch intent and falls back to its normal
 * launch intent; availability is just whether either one exists. Every start goes through
 * startActivitySafely, which turns a missing activity or a permission error into false.
 * openSettings tries the target's action first, then the general settings screen.
 */
package app.launcher.prefs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class YouTubeLauncher implements SystemActions {

    private final Context appContext;

    public static final Companion Companion = new Companion(null);

    public YouTubeLauncher(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext != null ? applicationContext : context;
    }

    @Override
    public boolean isYoutubeAvailable() {
        return findLeanbackIntent() != null;
    }

    @Override
    public boolean launchYoutube() {
        Intent intent = findLeanbackIntent();
        return intent != null && startActivitySafely(intent);
    }

    @Override
    public boolean openSettings(LaunchTarget target) {
        Intrinsics.checkNotNullParameter(target, "target");
        // Example: if DEVELOPER's action resolves to nothing, a warning is logged and the result
        // is that of the ACTION_SETTINGS attempt.
        if (startActivitySafely(new Intent(target.getAction()))) return true;
        Log.w("KestrelLM", "Einstellungsseite " + target.getKey()
                + " nicht auflösbar, öffne die allgemeinen Einstellungen");
        return startActivitySafely(new Intent(
                android.provider.Settings.ACTION_SETTINGS));
    }

    private Intent findLeanbackIntent() {
        android.content.pm.PackageManager packageManager = appContext.getPackageManager();
        Intent intent = packageManager.getLeanbackLaunchIntentForPackage("com.google.android.youtube.tv");
        return intent == null ? packageManager.getLaunchIntentForPackage("com.google.android.youtube.tv") : intent;
    }

    private boolean startActivitySafely(Intent intent) {
        try {
            // NEW_TASK is needed when starting an activity from a non-Activity context; addFlags
            // changes the intent that was passed in.
            appContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
