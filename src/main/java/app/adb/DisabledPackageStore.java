package app.adb;

import java.util.Collection;
import java.util.Set;

/**
 * Collections and the set are raw types; their elements are package-name strings.
 */
public interface DisabledPackageStore {
    /**
     * Package names recorded as disabled by this app; adding and removing take whole collections
     * at once.
     */
    Set getPackages();

    void addPackages(Collection packages);

    void removePackages(Collection packages);
}
