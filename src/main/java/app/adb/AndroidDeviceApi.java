/*
 * Implements DeviceApi on the Android platform: the SDK level from Build, a permission check for
 * the running process, a query for HOME activities, reads and writes of Settings.Global values,
 * and a mapping from PackageManager enabled states to PackageState. Every method works through the
 * one stored Context. The settings methods turn a SecurityException into a fallback value instead
 * of letting it propagate. getEnabledState does the same for any RuntimeException.
 */
package app.adb;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * [DeviceApi] über Context, PackageManager und Settings.Global.
 */
public final class AndroidDeviceApi implements DeviceApi {
    private final Context context;

    public AndroidDeviceApi(final Context context) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        // Keeps the application context where there is one, so this object does not hold on to a
        // short-lived Activity or Service context. Falls back to the given context when
        // getApplicationContext returns null.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }

        this.context = appContext;
    }

    @Override
    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public boolean hasSecureSettingsPermission() {
        // Passes this process's own pid and uid, so the result says whether this app itself holds
        // WRITE_SECURE_SETTINGS, the permission that ShellCommand.GrantWriteSecureSettings grants.
        return this.context
                .checkPermission("android.permission.WRITE_SECURE_SETTINGS", Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean hasHomeActivity() {
        // MAIN plus HOME is the intent that launchers answer. With MATCH_DEFAULT_ONLY, only
        // activities that also declare the DEFAULT category are returned.
        final Intent intent = (new Intent("android.intent.action.MAIN"))
                .addCategory("android.intent.category.HOME");
        Intrinsics.checkNotNullExpressionValue(intent, "addCategory(...)");
        final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        Intrinsics.checkNotNullExpressionValue(activities, "queryIntentActivities(...)");
        final Iterable<ResolveInfo> candidates = activities;
        boolean found;
        // An empty result list gives false at once. Otherwise the loop stops at the first match.
        if (candidates instanceof Collection && ((Collection) candidates).isEmpty()) {
            found = false;
        } else {
            final Iterator<ResolveInfo> iterator = candidates.iterator();

            while (true) {
                if (!iterator.hasNext()) {
                    found = false;
                    break;
                }

                final ResolveInfo info = iterator.next();
                boolean matches;
                // A match needs an activity from this app's own package whose activityInfo is
                // enabled; other launchers in the list are ignored. Example: two results, one from
                // another package and one of ours with enabled false, give false.
                if (Intrinsics.areEqual(
                        info.activityInfo != null ? info.activityInfo.packageName : null,
                        this.context.getPackageName()) && info.activityInfo.enabled) {
                    matches = true;
                } else {
                    matches = false;
                }

                if (matches) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    @Override
    public String getPackageName() {
        final String packageName = context.getPackageName();
        Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
        return packageName;
    }

    @Override
    public long getGlobalLong(final String name, final long defaultValue) {
        Intrinsics.checkNotNullParameter(name, "name");

        try {
            return Settings.Global.getLong(this.context.getContentResolver(), name, defaultValue);
        } catch (SecurityException e) {
            return defaultValue;
        }
    }

    @Override
    public int getGlobalInt(final String name, final int defaultValue) {
        Intrinsics.checkNotNullParameter(name, "name");

        try {
            // Same fallback rule as getGlobalLong: a missing setting and a SecurityException both
            // yield defaultValue.
            return Settings.Global.getInt(this.context.getContentResolver(), name, defaultValue);
        } catch (SecurityException e) {
            return defaultValue;
        }
    }

    @Override
    public boolean putGlobalInt(final String name, final int value) {
        Intrinsics.checkNotNullParameter(name, "name");

        // Writing Settings.Global needs WRITE_SECURE_SETTINGS. Without it the SecurityException is
        // swallowed and false is returned, the same value putInt gives when the write did not
        // happen.
        try {
            return Settings.Global.putInt(this.context.getContentResolver(), name, value);
        } catch (SecurityException e) {
            return false;
        }
    }

    @Override
    public PackageState getEnabledState(final String packageName) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");

        try {
            final int setting = this.context.getPackageManager()
                    .getApplicationEnabledSetting(packageName);
            PackageState state;
            switch (setting) {
                // Unknown future values fall into the default branch and count as enabled, like
                // the default and enabled states.
                default:
                case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                    state = PackageState.ENABLED;
                    break;
                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                // DISABLED and DISABLED_UNTIL_USED are set other than by the user; DISABLED_USER
                // is the state that pm disable-user produces.
                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
                    state = PackageState.DISABLED_OTHER;
                    break;
                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
                    state = PackageState.DISABLED;
                    break;
            }

            return state;
        } catch (RuntimeException e) {
            return PackageState.NOT_INSTALLED;
        }
    }
}
