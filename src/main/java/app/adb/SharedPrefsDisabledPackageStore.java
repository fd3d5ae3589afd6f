/*
 * Persists a set of package names in a private preferences file under one key. Each change reads
 * the current set, adds or removes names, and writes the whole set back with a blocking commit.
 * All three public methods synchronize on the instance, so their read-modify-write steps do not
 * interleave within one instance.
 */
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
public final class SharedPrefsDisabledPackageStore implements DisabledPackageStore {
    public static final Companion COMPANION = new Companion(null);
    private final SharedPreferences prefs;

    public SharedPrefsDisabledPackageStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context applicationContext = context.getApplicationContext();
        this.prefs = (applicationContext == null ? context : applicationContext).getSharedPreferences("telterex_launcher_manager", Context.MODE_PRIVATE);
    }

    private void saveDisabled(Set set) {
        // Stores a new set built from the argument; commit blocks until the write finishes.
        this.prefs.edit().putStringSet("disabled_by_us", CollectionsKt.toSet(set)).commit();
    }

    @Override
    public synchronized Set getPackages() {
        Set<String> stored = this.prefs.getStringSet("disabled_by_us", SetsKt.emptySet());
        // Returns a new set copied from the stored one, or an empty set when nothing is stored.
        return stored == null ? SetsKt.emptySet() : CollectionsKt.toSet(stored);
    }

    @Override
    public synchronized void addPackages(Collection packages) {
        Intrinsics.checkNotNullParameter(packages, "packages");
        // Takes the union of stored and given names. Duplicates collapse, so adding a name that is
        // already stored leaves the set unchanged.
        saveDisabled(SetsKt.plus(getPackages(), CollectionsKt.toSet(packages)));
    }

    @Override
    public synchronized void removePackages(Collection packages) {
        Intrinsics.checkNotNullParameter(packages, "packages");
        // Removes every given name and ignores names that are not stored; removing from an empty
        // store writes back an empty set.
        saveDisabled(SetsKt.minus(getPackages(), packages));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
