/*
 * Immutable pair of a shell command's exit code and its captured output text. ShellCommand
 * subclasses judge it in isSuccessful, and QueryPackageState scans its output in matchesPackage.
 * equals and hashCode cover both fields.
 */
package app.adb;

import kotlin.jvm.internal.Intrinsics;

public final class ShellResult {
    private final int exitCode;
    private final String output;

    public ShellResult(final int exitCode, final String output) {
        super();
        // output must be non-null, so no output is represented by the empty string. containsError
        // and matchesPackage both treat the empty string as a miss.
        Intrinsics.checkNotNullParameter(output, "output");
        this.exitCode = exitCode;
        this.output = output;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ShellResult)) {
            return false;
        }
        final ShellResult o = (ShellResult) other;
        if (exitCode != o.exitCode) {
            return false;
        }
        if (!Intrinsics.areEqual(output, o.output)) {
            return false;
        }
        return true;
    }

    public final int getExitCode() {
        return exitCode;
    }

    public final String getOutput() {
        return output;
    }

    @Override
    public int hashCode() {
        return exitCode * 31 + output.hashCode();
    }

    @Override
    public String toString() {
        return "ShellResult(exitCode=" + exitCode + ", output=" + output + ")";
    }
}
