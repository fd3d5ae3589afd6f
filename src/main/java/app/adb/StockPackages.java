package app.adb;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * The stock launcher packages that apply, restore, keep-alive and status work on. [getAll] is the
 * allowlist that every package command is checked against.
 */
public final class StockPackages {
    public static final StockPackages INSTANCE = new StockPackages();

    private static final List<String> DEFAULT_PACKAGES = CollectionsKt.listOf(new String[] {
            "com.google.android.tvlauncher", "com.google.android.apps.tv.launcherx" });
    private static final List<String> VENDOR_PACKAGES = CollectionsKt.emptyList();
    /** Every package of both lists and of every set; each package command is checked against it. */
    private static final Set<String> ALL = new LinkedHashSet<>(DEFAULT_PACKAGES);

    static {
        // Static initialisers run in textual order, so both lists and ALL must be declared above
        // this block.
        ALL.addAll(VENDOR_PACKAGES);
        for (PackageSet set : PackageSet.values()) {
            ALL.addAll(set.getPackages());
        }
    }

    private StockPackages() {
    }

    public final List<String> getDefaultPackages() {
        return DEFAULT_PACKAGES;
    }

    public final List<String> getVendorPackages() {
        return VENDOR_PACKAGES;
    }

    public final Set<String> getAll() {
        return ALL;
    }

    /** An explicit selection returns its set; AUTO takes Google TV's when its home is installed. */
    public final PackageSet selectPackagesFor(PackageSelection selection, Function1<String, Boolean> isInstalled) {
        Intrinsics.checkNotNullParameter(selection, "selection");
        Intrinsics.checkNotNullParameter(isInstalled, "isInstalled");
        switch (selection) {
            case ANDROID_TV:
                return PackageSet.ANDROID_TV;
            case GOOGLE_TV:
                return PackageSet.GOOGLE_TV;
            default:
                // AUTO picks GOOGLE_TV if any of its packages is installed; with none of them
                // installed it falls back to ANDROID_TV.
                for (String name : PackageSet.GOOGLE_TV.getPackages()) {
                    if (isInstalled.invoke(name)) {
                        return PackageSet.GOOGLE_TV;
                    }
                }
                return PackageSet.ANDROID_TV;
        }
    }

    public final PackageSet selectPackages(Function1<String, Boolean> isInstalled) {
        return selectPackagesFor(PackageSelection.AUTO, isInstalled);
    }

    /** One allowlisted name of the set, as QueryPackageState accepts exactly one package. */
    public final String toPackageName(PackageSet set) {
        Intrinsics.checkNotNullParameter(set, "set");
        // Takes the first package; each set lists exactly one, and an empty list would throw
        // IndexOutOfBoundsException.
        return set.getPackages().get(0);
    }

    public enum PackageSet {
        /**
         * These wire names must stay equal to the matching PackageSelection wire names, which
         * fromWire parses.
         */
        ANDROID_TV("androidTv", CollectionsKt.listOf("com.google.android.tvlauncher")),
        GOOGLE_TV("googleTv", CollectionsKt.listOf("com.google.android.apps.tv.launcherx"));

        private final String wireName;
        private final List<String> packages;

        PackageSet(String wireName, List<String> packages) {
            this.wireName = wireName;
            this.packages = packages;
        }

        public final String getWireName() {
            return wireName;
        }

        public final List<String> getPackages() {
            return packages;
        }
    }

    /** The selection's wire names are those of the package sets, plus "auto". */
    public enum PackageSelection {
        AUTO("auto"), ANDROID_TV("androidTv"), GOOGLE_TV("googleTv");

        public static final Companion Companion = new Companion(null);
        private final String wireName;

        PackageSelection(String wireName) {
            this.wireName = wireName;
        }

        public final String getWireName() {
            return wireName;
        }

        public static final class Companion {
            /**
             * Delegates to the private constructor; the marker is never read.
             */
            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            private Companion() {
            }

            /** Null for an unknown wire name. */
            public final PackageSelection fromWire(String wire) {
                for (PackageSelection selection : PackageSelection.values()) {
                    // areEqual accepts null, so a null wire name matches nothing and yields null.
                    if (Intrinsics.areEqual(selection.wireName, wire)) {
                        return selection;
                    }
                }
                return null;
            }
        }
    }
}
