/*
 * Provides FileCipher streams that encrypt on write and decrypt on read, using AndroidX Security's
 * EncryptedFile with a master key kept in the Android Keystore. Each openOutput or openInput call
 * builds the master key handle and the EncryptedFile anew from the stored application context. The
 * store keeps no per-file state between calls.
 */
package app.adb;

import android.content.Context;

import androidx.security.crypto.EncryptedFile;
import androidx.security.crypto.MasterKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import kotlin.jvm.internal.Intrinsics;

/** Liest und schreibt Dateien verschlüsselt über EncryptedFile. */
public final class EncryptedFileStore implements FileCipher {
    private final Context context;

    public EncryptedFileStore(final Context context) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        // Uses the application context when available, so a store kept for a long time does not
        // pin a shorter-lived context.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }

        this.context = appContext;
    }

    /**
     * Baut pro Aufruf eine frische EncryptedFile-Instanz.
     */
    private final EncryptedFile openEncryptedFile(final File file) throws IOException, GeneralSecurityException {
        // The master key uses the AES256_GCM scheme under the builder's default alias. Every call
        // therefore resolves to the same keystore key, and files written earlier stay readable.
        final MasterKey masterKey = new MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();
        // AES256_GCM_HKDF_4KB encrypts the content in 4 KB segments. A file must be read with the
        // same scheme and master key it was written with, which this class keeps fixed.
        final EncryptedFile encryptedFile = new EncryptedFile.Builder(
                context,
                file,
                masterKey,
                EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build();
        Intrinsics.checkNotNullExpressionValue(encryptedFile, "build(...)");
        return encryptedFile;
    }

    @Override
    public OutputStream openOutput(final File file) throws IOException, GeneralSecurityException {
        Intrinsics.checkNotNullParameter(file, "file");
        // EncryptedFile refuses to open output on a file that already exists, so a caller that
        // rewrites a file must delete it first.
        final FileOutputStream stream = this.openEncryptedFile(file).openFileOutput();
        Intrinsics.checkNotNullExpressionValue(stream, "openFileOutput(...)");
        return stream;
    }

    @Override
    public InputStream openInput(final File file) throws IOException, GeneralSecurityException {
        Intrinsics.checkNotNullParameter(file, "file");
        final FileInputStream stream = this.openEncryptedFile(file).openFileInput();
        Intrinsics.checkNotNullExpressionValue(stream, "openFileInput(...)");
        return stream;
    }
}
