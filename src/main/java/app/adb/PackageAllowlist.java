package app.adb;

import java.util.Collection;
import java.util.Set;

public interface PackageAllowlist {
    /**
     * Package names currently allowed; adding and removing take whole collections at once.
     */
    Set getPackages();

    void addPackages(Collection packages);

    void removePackages(Collection packages);
}
