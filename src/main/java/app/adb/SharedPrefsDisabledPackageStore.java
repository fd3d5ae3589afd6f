package app.adb;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Speichert die vom Manager deaktivierten Paketnamen in SharedPreferences.
 *
 * @property prefs App-interne SharedPreferences für die Speicherung.
 */
public final class SharedPrefsDisabledPackageStore implements PackageAllowlist {
    public static final Companion COMPANION = new Companion(null);
    private final SharedPreferences prefs;

    public SharedPrefsDisabledPackageStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context applicationContext = context.getApplicationContext();
        // Mode 0 is MODE_PRIVATE.
        this.prefs = (applicationContext == null ? context : applicationContext).getSharedPreferences("telterex_launcher_manager", 0);
    }

    private void saveDisabled(Set set) {
        // commit writes synchronously, so the change is on disk before return, and a copy is
        // stored instead of the caller's set.
        this.prefs.edit().putStringSet("disabled_by_us", CollectionsKt.toSet(set)).commit();
    }

    @Override
    public synchronized Set getPackages() {
        Set stringSet;
        Set<String> stringSet2;
        // Returns a copy, because a set from getStringSet must not be changed.
        stringSet = this.prefs.getStringSet("disabled_by_us", SetsKt.emptySet());
        if (stringSet == null) {
            stringSet2 = null;
        } else {
            stringSet2 = CollectionsKt.toSet(stringSet);
        }
        return stringSet2 == null ? SetsKt.emptySet() : stringSet2;
    }

    @Override
    public synchronized void addPackages(Collection packages) {
        Intrinsics.checkNotNullParameter(packages, "packages");
        // Read-modify-write, under synchronized so concurrent adds are not lost.
        saveDisabled(SetsKt.plus(getPackages(), CollectionsKt.toSet(packages)));
    }

    @Override
    public synchronized void removePackages(Collection packages) {
        Intrinsics.checkNotNullParameter(packages, "packages");
        // Removing names that are not stored has no effect.
        saveDisabled(SetsKt.minus(getPackages(), packages));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker g_2) {
            this();
        }
    }
}
