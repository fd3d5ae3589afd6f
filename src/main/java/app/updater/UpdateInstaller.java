/*
 * Installs an update APK of the running app through the platform PackageInstaller, and also checks
 * or opens the unknown-sources permission. installApk validates the expected SHA-256 text, the
 * file and its package name, then abandons this app's earlier sessions. It copies the file into a
 * new session while hashing the same bytes, and commits only when the hash matches. The result
 * later arrives as a broadcast to UpdateInstallReceiver through the PendingIntent from
 * createInstallPendingIntent, keyed by the session id that installApk returns. Failures surface as
 * InstallException codes.
 */
package app.updater;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import de.telterex.tv.updater.UpdateInstallReceiver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class UpdateInstaller {
    public static final Companion Companion = new Companion(null);

    private final Context context;

    public UpdateInstaller(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public boolean canInstallUnknownApps() {
        // Before Android 8.0 there is no per-app install permission to query, so installs are
        // reported as permitted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    public int installApk(File file, String expectedSha256)
            throws InstallException, NoSuchAlgorithmException {
        Intrinsics.checkNotNullParameter(file, "apk");
        Intrinsics.checkNotNullParameter(expectedSha256, "expectedSha256");
        HashVerifier hashVerifier = HashVerifier.INSTANCE;
        if (!hashVerifier.isValidHashFormat(expectedSha256)) {
            throw new InstallException(
                    "invalid_argument",
                    "sha256 fehlt oder ist ungültig",
                    null,
                    4,
                    null
            );
        }
        // A missing path reports length 0, so this single test rejects both absent and empty
        // files; an empty regular file is deleted, while a directory or missing path is left
        // alone.
        long contentLength = file.length();
        if (!file.isFile() || contentLength <= 0) {
            if (file.isFile()) {
                file.delete();
            }
            throw new InstallException(
                    "file_missing",
                    "APK nicht gefunden",
                    null,
                    4,
                    null
            );
        }
        // Reads the archive's manifest without installing it; an unparseable file gives null info
        // and a null name, which fails the comparison like a foreign package and also deletes the
        // file.
        PackageInfo archiveInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
        String packageName = archiveInfo != null ? archiveInfo.packageName : null;
        if (!Intrinsics.areEqual(packageName, context.getPackageName())) {
            file.delete();
            throw new InstallException(
                    "package_mismatch",
                    "Die APK gehört nicht zu Lumen Start",
                    null,
                    4,
                    null
            );
        }
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        Intrinsics.checkNotNullExpressionValue(
                packageInstaller,
                "getPackageInstaller(...)"
        );
        // Runs before the new session is created, so only leftover sessions are abandoned and the
        // fresh session id survives.
        abandonStaleSessions(packageInstaller);
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(context.getPackageName());
        // The declared size may be used by the system to check free space up front, and it matches
        // the length later passed to openWrite.
        params.setSize(contentLength);
        int sessionId;
        try {
            sessionId = packageInstaller.createSession(params);
        } catch (IOException e) {
            throw new InstallException(
                    "install_failed",
                    "Session lässt sich nicht anlegen: " + e.getMessage(),
                    e
            );
        } catch (SecurityException e) {
            throw new InstallException(
                    "install_failed",
                    "Keine Berechtigung zum Installieren: " + e.getMessage(),
                    e
            );
        }
        PackageInstaller.Session session;
        try {
            session = packageInstaller.openSession(sessionId);
        } catch (IOException e) {
            // The session was created but has no open handle, so it is abandoned by id before the
            // error is reported.
            packageInstaller.abandonSession(sessionId);
            throw new InstallException(
                    "install_failed",
                    "Session lässt sich nicht öffnen: " + e.getMessage(),
                    e
            );
        }
        try {
            MessageDigest sha256Digest = hashVerifier.newSha256Digest();
            java.io.FileInputStream input = new java.io.FileInputStream(file);
            try {
                OutputStream output = session.openWrite("LumenStart.apk", 0, contentLength);
                try {
                    // The file is read in 64 KiB chunks until read returns -1, and each chunk goes
                    // both to the session and to the digest, so the hash covers exactly the bytes
                    // written without a second pass over the file.
                    byte[] buffer = new byte[65536];
                    for (; ; ) {
                        int count = input.read(buffer);
                        if (count < 0) {
                            break;
                        }
                        output.write(buffer, 0, count);
                        sha256Digest.update(buffer, 0, count);
                    }
                    session.fsync(output);
                } catch (Throwable e) {
                    // closeFinally closes the stream and attaches any close failure to the pending
                    // exception instead of hiding it; the success path calls it with null.
                    CloseableKt.closeFinally(output, e);
                    throw e;
                }
                CloseableKt.closeFinally(output, null);
            } catch (Throwable e) {
                CloseableKt.closeFinally(input, e);
                throw e;
            }
            CloseableKt.closeFinally(input, null);
            String hex = hashVerifier.toHex(sha256Digest.digest());
            // On a mismatch the session is abandoned before commit, so the unverified content is
            // never installed, and the file is deleted.
            if (!hashVerifier.matchesExpected(hex, expectedSha256)) {
                session.abandon();
                file.delete();
                throw new InstallException(
                        "sha256_mismatch",
                        "Die Prüfsumme der Datei stimmt nicht",
                        null,
                        4,
                        null
                );
            }
            // commit returns at once and the outcome reaches the broadcast receiver later, so the
            // returned session id is what links that result to this call.
            session.commit(createInstallPendingIntent(sessionId).getIntentSender());

            return sessionId;
        } catch (InstallException e) {
            throw e;
        } catch (IOException e) {
            session.abandon();
            throw new InstallException(
                    "io_error",
                    "Schreiben in die Installations-Session fehlgeschlagen: " + e.getMessage(),
                    e
            );
        } catch (SecurityException e) {
            session.abandon();
            throw new InstallException(
                    "install_failed",
                    "Keine Berechtigung zum Installieren: " + e.getMessage(),
                    e
            );
        } finally {
            session.close();
        }
    }

    public boolean openUnknownSourcesSettings() {
        // The package: URI opens the unknown-sources screen for this app only; NEW_TASK is
        // required because the context need not be an Activity.
        Intent intent = new Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + context.getPackageName())
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intrinsics.checkNotNullExpressionValue(
                intent, "addFlags(...)"
        );
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        }
    }

    public final PendingIntent createInstallPendingIntent(int sessionId) {
        Intent intent = new Intent(
                context,
                UpdateInstallReceiver.class
        ).setAction("de.telterex.tv.updater.INSTALL_RESULT");
        Intrinsics.checkNotNullExpressionValue(
                intent, "setAction(...)"
        );
        int flags;
        // From Android 12 a PendingIntent must declare its mutability; this one is mutable so the
        // installer can add its status extras to the broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Using the session id as the request code gives each session its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes an existing one with the same id.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, sessionId, intent, flags);
        Intrinsics.checkNotNullExpressionValue(
                broadcast, "getBroadcast(...)"
        );
        return broadcast;
    }

    private final void abandonStaleSessions(PackageInstaller packageInstaller) {
        // getMySessions lists only sessions created by this app; a SecurityException on one
        // session is ignored so the rest are still abandoned.
        for (PackageInstaller.SessionInfo sessionInfo : packageInstaller.getMySessions()) {
            try {
                packageInstaller.abandonSession(sessionInfo.getSessionId());
            } catch (SecurityException e) {
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
