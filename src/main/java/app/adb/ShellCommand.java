/*
 * Models each adb shell command the app may issue as its own subclass. Each subclass validates its
 * arguments at construction, renders the exact command text and judges a ShellResult. Own-package
 * commands must pass the own-package pattern, while enable, disable and query commands accept only
 * names listed by StockPackages.getAll. Because the checks run in constructors, an invalid name
 * fails with IllegalArgumentException before any text can be built. By default success means exit
 * code 0 with no error marker in the output.
 */
package app.adb;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Typsichere Shell-Befehle. Keine Freitext-Befehle: jeder Befehl kennt
 * seine Erfolgsbewertung.
 */
public abstract class ShellCommand {
    public static final Companion Companion = new Companion(null);
    /**
     * Anchored at both ends, so it matches only the app's base package name or that name with a
     * .debug suffix, nothing longer.
     */
    private static final Regex OWN_PACKAGE_PATTERN = new Regex(
            "^de\\.telterex\\.tv(\\.debug)?$");
    /**
     * Requires at least two dot-separated segments, each starting with a letter followed by
     * letters, digits or underscores. Example: "a.b_1" matches, while "a", "a..b", "1a.b" and
     * anything with a space or semicolon do not, so such characters never reach the command text.
     */
    private static final Regex PACKAGE_NAME_PATTERN = new Regex(
            "^[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+$");
    /**
     * Any one of these substrings in the output makes the default isSuccessful fail even with exit
     * code 0. Matching is case-sensitive and may hit anywhere, so "NullPointerException" is caught
     * by "Exception".
     */
    private static final List ERROR_MARKERS = CollectionsKt.listOf(new String[] { "Exception", "Error:",
            "Unknown package", "Operation not allowed", "has not requested permission",
            "not a changeable permission" });

    public ShellCommand(final DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    private ShellCommand() {
    }

    public static final List getErrorMarkers() {
        return ERROR_MARKERS;
    }

    public static final Regex getOwnPackagePattern() {
        return OWN_PACKAGE_PATTERN;
    }

    public static final Regex getPackageNamePattern() {
        return PACKAGE_NAME_PATTERN;
    }

    /** Der exakte Befehlstext, wie er an `adb shell` übergeben wird. */
    public abstract String buildCommand();

    /** Bewertet das Ergebnis; Standard: Exitcode 0 UND kein Fehlermuster in der Ausgabe. */
    public boolean isSuccessful(final ShellResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // Example: exit 0 with "Error: unknown" fails, exit 1 with empty output fails, and exit 0
        // with "Success" passes.
        return result.getExitCode() == 0 && !Companion.containsError(result.getOutput());
    }

    /** Nur für das eigene Paket zulässig. */
    public static final class AllowInstallPackages extends ShellCommand {
        private final String appPackage;

        public AllowInstallPackages(final String appPackage) {
            super(null);
            Intrinsics.checkNotNullParameter(appPackage, "appPackage");
            this.appPackage = appPackage;
            // The check runs after the field is assigned but still inside the constructor, so a
            // rejected name throws and no instance holding it is ever returned.
            Companion.requireOwnPackage(Companion, appPackage);
        }

        @Override
        public String buildCommand() {
            // Sets the REQUEST_INSTALL_PACKAGES app-op to allow for the app's own package.
            return "appops set " + appPackage + " REQUEST_INSTALL_PACKAGES allow";
        }

        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof AllowInstallPackages)) {
                return false;
            }
            final AllowInstallPackages o = (AllowInstallPackages) other;
            if (!Intrinsics.areEqual(appPackage, o.appPackage)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return appPackage.hashCode();
        }

        @Override
        public String toString() {
            return "AllowInstallPackages(appPackage=" + appPackage + ")";
        }
    }

    public static final class Companion {
        public Companion(final DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        /**
         * Returns true at the first marker found. The Collection/isEmpty guard only skips the loop
         * for an empty marker list. An empty output string contains no marker and gives false.
         */
        public final boolean containsError(final String output) {
            Intrinsics.checkNotNullParameter(output, "output");
            final List markers = getErrorMarkers();
            if (!(markers instanceof Collection) || !markers.isEmpty()) {
                for (final Object element : markers) {
                    final String marker = (String) element;
                    if (StringsKt.contains(output, marker, false)) {
                        return true;
                    }
                }
            }
            return false;
        }

        private final void checkOwnPackage(final String packageName) {
            // Rejects a name that fails either the generic package pattern or the own-package
            // pattern. The IllegalArgumentException message quotes the rejected name.
            if (!getPackageNamePattern().matches(packageName) || !getOwnPackagePattern().matches(packageName)) {
                final String message = "Nur das eigene Paket (de.telterex.tv[.debug]) ist erlaubt, nicht '"
                        + packageName + "'";
                throw new IllegalArgumentException(message);
            }
        }

        private final void checkAllowlisted(final String packageName) {
            // The name must match the package pattern and be contained in StockPackages.getAll.
            // Membership is an exact string match, so a name differing in case or with surrounding
            // spaces is rejected.
            if (!getPackageNamePattern().matches(packageName)
                    || !StockPackages.INSTANCE.getAll().contains(packageName)) {
                final String message = "Paket '" + packageName
                        + "' steht nicht in der Allowlist StockLaunchers.ALL";
                throw new IllegalArgumentException(message);
            }
        }

        /**
         * Static entry points that take the companion explicitly. The subclass constructors go
         * through these to reach the private checks.
         */
        public static void requireOwnPackage(final ShellCommand.Companion companion, final String packageName) {
            companion.checkOwnPackage(packageName);
        }

        public static void requireStockLauncher(final ShellCommand.Companion companion, final String packageName) {
            companion.checkAllowlisted(packageName);
        }
    }

    public static final class DisablePackage extends ShellCommand {
        private final String packageName;

        public DisablePackage(final String packageName) {
            super(null);
            Intrinsics.checkNotNullParameter(packageName, "packageName");
            this.packageName = packageName;
            Companion.requireStockLauncher(Companion, packageName);
        }

        @Override
        public String buildCommand() {
            // disable-user for user 0 leaves the package in the user-disabled state, which
            // AndroidDeviceApi.getEnabledState afterwards reports as PackageState.DISABLED.
            return "pm disable-user --user 0 " + packageName;
        }

        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof DisablePackage)) {
                return false;
            }
            final DisablePackage o = (DisablePackage) other;
            if (!Intrinsics.areEqual(packageName, o.packageName)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return packageName.hashCode();
        }

        @Override
        public String toString() {
            return "DisablePackage(packageName=" + packageName + ")";
        }
    }

    public static final class EnablePackage extends ShellCommand {
        private final String packageName;

        public EnablePackage(final String packageName) {
            super(null);
            Intrinsics.checkNotNullParameter(packageName, "packageName");
            this.packageName = packageName;
            Companion.requireStockLauncher(Companion, packageName);
        }

        @Override
        public String buildCommand() {
            // Carries no --user option, unlike DisablePackage, and puts the package back into the
            // enabled state.
            return "pm enable " + packageName;
        }

        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof EnablePackage)) {
                return false;
            }
            final EnablePackage o = (EnablePackage) other;
            if (!Intrinsics.areEqual(packageName, o.packageName)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return packageName.hashCode();
        }

        @Override
        public String toString() {
            return "EnablePackage(packageName=" + packageName + ")";
        }
    }

    /** Nur für das eigene Paket zulässig. */
    public static final class GrantWriteSecureSettings extends ShellCommand {
        private final String appPackage;

        public GrantWriteSecureSettings(final String appPackage) {
            super(null);
            Intrinsics.checkNotNullParameter(appPackage, "appPackage");
            this.appPackage = appPackage;
            Companion.requireOwnPackage(Companion, appPackage);
        }

        @Override
        public String buildCommand() {
            // Grants WRITE_SECURE_SETTINGS to the app's own package.
            // AndroidDeviceApi.hasSecureSettingsPermission then reports true.
            return "pm grant " + appPackage + " android.permission.WRITE_SECURE_SETTINGS";
        }

        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof GrantWriteSecureSettings)) {
                return false;
            }
            final GrantWriteSecureSettings o = (GrantWriteSecureSettings) other;
            if (!Intrinsics.areEqual(appPackage, o.appPackage)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return appPackage.hashCode();
        }

        @Override
        public String toString() {
            return "GrantWriteSecureSettings(appPackage=" + appPackage + ")";
        }
    }

    /** Filter für `pm list packages`. */
    public static enum QueryFlag {
        /**
         * Option passed to pm list packages: -d lists only disabled packages and -e only enabled
         * ones.
         */
        DISABLED("-d"), ENABLED("-e");
        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        private QueryFlag(final String wireName) {
            this.wireName = wireName;
        }

        private final String wireName;

        public final String getWireName() {
            return wireName;
        }
    }

    /**
     * Bewertung nur nach Exitcode; ob das Paket in der Ausgabe gelistet ist,
     * prüft [matchesPackage].
     */
    public static final class QueryPackageState extends ShellCommand {
        private final String packageName;
        private final QueryFlag query;

        public QueryPackageState(final String packageName, final ShellCommand.QueryFlag query) {
            super(null);
            Intrinsics.checkNotNullParameter(packageName, "packageName");
            Intrinsics.checkNotNullParameter(query, "query");
            this.packageName = packageName;
            this.query = query;
            Companion.requireStockLauncher(Companion, packageName);
        }

        @Override
        public boolean isSuccessful(final ShellResult result) {
            Intrinsics.checkNotNullParameter(result, "result");
            // Only the exit code counts. pm list packages exits 0 with empty output when nothing
            // matches the filter, so an empty listing is still a successful query, and
            // matchesPackage decides presence.
            return result.getExitCode() == 0;
        }

        @Override
        public String buildCommand() {
            // Example: package x.y with DISABLED gives "pm list packages -d x.y". pm treats the
            // trailing argument as a substring filter, so longer names containing it may be listed
            // too.
            return "pm list packages " + query.getWireName() + " " + packageName;
        }

        public final boolean matchesPackage(final ShellResult result) {
            Intrinsics.checkNotNullParameter(result, "result");
            final Iterable lines = StringsKt.lines(result.getOutput());
            boolean found;
            if (lines instanceof Collection && ((Collection) lines).isEmpty()) {
                found = false;
            } else {
                final Iterator iterator = lines.iterator();

                while (true) {
                    if (!iterator.hasNext()) {
                        found = false;
                        break;
                    }

                    final String line = (String) iterator.next();
                    boolean matches;
                    // Each line is trimmed and must equal "package:" plus the name exactly, so a
                    // substring hit such as "package:x.y.extra" for x.y does not count. Example:
                    // output "package:x.y\n" gives true. Empty output splits into one empty line
                    // and gives false.
                    if (Intrinsics.areEqual(StringsKt.trim(line).toString(),
                            "package:" + packageName)) {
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
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof QueryPackageState)) {
                return false;
            }
            final QueryPackageState o = (QueryPackageState) other;
            if (!Intrinsics.areEqual(packageName, o.packageName)) {
                return false;
            }
            return query == o.query;
        }

        @Override
        public int hashCode() {
            // Combines the name and the query flag with multiplier 31, matching the two fields
            // equals compares.
            int result = packageName.hashCode();
            result = result * 31 + query.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "QueryPackageState(packageName=" + packageName + ", query=" + query + ")";
        }
    }

    /** Nur für das eigene Paket und die eigene HOME-Activity zulässig. */
    public static final class SetHomeActivity extends ShellCommand {
        private final String appPackage;
        private final String activityClass;

        public SetHomeActivity(final String appPackage, String activityClass) {
            super(null);
            Intrinsics.checkNotNullParameter(appPackage, "appPackage");
            Intrinsics.checkNotNullParameter(activityClass, "activityClass");
            this.appPackage = appPackage;
            this.activityClass = activityClass;
            Companion.requireOwnPackage(Companion, appPackage);
            // Besides the own-package check, the activity class must equal one fixed class name;
            // anything else throws IllegalArgumentException.
            if (!Intrinsics.areEqual(activityClass, "com.leanbitlab.ltvL.MainActivity")) {
                final String message = "Nur die eigene HOME-Activity (com.leanbitlab.ltvL.MainActivity) ist erlaubt, nicht '"
                        + activityClass + "'";
                throw new IllegalArgumentException(message);
            }
        }

        @Override
        public String buildCommand() {
            // Joins package and class as a component name; cmd package set-home-activity makes
            // that component the preferred home activity.
            return "cmd package set-home-activity " + appPackage + "/" + activityClass;
        }

        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof SetHomeActivity)) {
                return false;
            }
            final SetHomeActivity o = (SetHomeActivity) other;
            if (!Intrinsics.areEqual(appPackage, o.appPackage)) {
                return false;
            }
            if (!Intrinsics.areEqual(activityClass, o.activityClass)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = appPackage.hashCode();
            result = result * 31 + activityClass.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "SetHomeActivity(appPackage=" + appPackage + ", activityClass=" + activityClass + ")";
        }

        public SetHomeActivity(final String appPackage, final String activityClass, final int mask,
                final DefaultConstructorMarker defaultConstructorMarker) {
            // Fills defaults from mask: bit 2 substitutes the fixed home activity class for
            // activityClass. Bit 1 is not checked, so appPackage is always taken as given.
            this(appPackage, (mask & 2) != 0 ? "com.leanbitlab.ltvL.MainActivity" : activityClass);
        }
    }
}
