package app.adb;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Set;

/**
 * Speichert die vom Manager deaktivierten Paketnamen in SharedPreferences.
 *
 * @property prefs App-interne SharedPreferences für die Speicherung.
 */
public final class SharedPrefsDisabledPackageStore implements PackageAllowlist {
    public static final Companion COMPANION = new Companion(null);
    private final SharedPreferences prefs;

    public SharedPrefsDisabledPackageStore(Context context) {
        s2.l_2.e(context, "context");
        Context applicationContext = context.getApplicationContext();
        // Mode 0 is MODE_PRIVATE.
        this.prefs = (applicationContext == null ? context : applicationContext).getSharedPreferences("telterex_launcher_manager", 0);
    }

    private void saveDisabled(Set set) {
        // commit writes synchronously, so the change is on disk before return, and a copy is
        // stored instead of the caller's set.
        this.prefs.edit().putStringSet("disabled_by_us", g2.m_2.X(set)).commit();
    }

    @Override
    public synchronized Set getPackages() {
        Set stringSet;
        Set<String> stringSet2;
        // Returns a copy, because a set from getStringSet must not be changed.
        stringSet = this.prefs.getStringSet("disabled_by_us", g2.j0_2.b());
        if (stringSet == null) {
            stringSet2 = null;
        } else {
            stringSet2 = g2.m_2.X(stringSet);
        }
        return stringSet2 == null ? g2.j0_2.b() : stringSet2;
    }

    @Override
    public synchronized void addPackages(Collection packages) {
        s2.l_2.e(packages, "packages");
        // Read-modify-write, under synchronized so concurrent adds are not lost.
        saveDisabled(g2.j0_2.e(getPackages(), g2.m_2.X(packages)));
    }

    @Override
    public synchronized void removePackages(Collection packages) {
        s2.l_2.e(packages, "packages");
        // Removing names that are not stored has no effect.
        saveDisabled(g2.j0_2.f(getPackages(), packages));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(s2.g_2 g_2) {
            this();
        }
    }
}
