/*
 * Keeps one byte array, the ADB key, in a single file, and both reading and writing go through a
 * FileCipher. Reading returns null when the file is absent and otherwise the whole stream the
 * cipher yields. Writing goes to a file in a sibling staging directory, which is then renamed over
 * the key file, so a partly written stream never replaces the key file.
 */
package app.adb;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AdbKeyStore implements KeyBytesStore {
   private final FileCipher cipher;
   private final File keyFile;
   public static final AdbKeyStore.Companion Companion = new AdbKeyStore.Companion(null);

   public AdbKeyStore(Context context, File keyFile, FileCipher cipher) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(keyFile, "file");
      Intrinsics.checkNotNullParameter(cipher, "encrypted");
      this.keyFile = keyFile;
      this.cipher = cipher;
   }

   @Override
   public byte[] read() throws IOException, GeneralSecurityException {
      // A missing file is reported as null rather than an exception, so callers must handle the
      // absent case.
      if (!this.keyFile.exists()) {
         return null;
      } else {
         InputStream input = this.cipher.openInput(this.keyFile);
         Throwable failure = null;

         byte[] bytes;
         try {
            bytes = ByteStreamsKt.readBytes(input);
         } catch (Throwable e) {
            failure = e;
            throw e;
         } finally {
            // closeFinally closes the stream; if reading failed, it attaches any close error to
            // that failure instead of replacing it.
            CloseableKt.closeFinally(input, failure);
         }

         return bytes;
      }
   }

   @Override
   public void write(byte[] bytes) throws IOException, GeneralSecurityException {
      Intrinsics.checkNotNullParameter(bytes, "bytes");
      File parent = this.keyFile.getParentFile();
      if (parent == null) {
         throw new IOException("Ungültiger Pfad der ADB-Schlüsseldatei");
      } else {
         // The new key is written to a staging file first and then moved over the key file.
         File staging = new File(new File(parent, "staging"), this.keyFile.getName());
         File stagingParent = staging.getParentFile();
         if (stagingParent != null) {
            stagingParent.mkdirs();
         }

         // A staging file left by an earlier failed write is removed first. If it cannot be
         // deleted, the write stops before the key file is touched.
         if (staging.exists() && !staging.delete()) {
            throw new IOException("Alte Staging-Datei lässt sich nicht löschen");
         } else {
            boolean renamed;
            try {
               OutputStream output = this.cipher.openOutput(staging);
               Throwable failure = null;

               try {
                  output.write(bytes);
               } catch (Throwable e) {
                  failure = e;
                  throw e;
               } finally {
                  CloseableKt.closeFinally(output, failure);
               }

               // The key file stays unchanged unless this rename succeeds; a false result becomes
               // the IOException below.
               renamed = staging.renameTo(this.keyFile);
            } finally {
               // This runs whether writing or renaming failed, so no half-written staging file is
               // left behind; after a successful rename the staging file no longer exists.
               if (staging.exists()) {
                  staging.delete();
               }

            }

            if (!renamed) {
               throw new IOException("Die ADB-Schlüsseldatei lässt sich nicht ersetzen");
            }
         }
      }
   }

   // Uses the default key file and cipher for the arguments whose bits are set in mask.
   public AdbKeyStore(Context context, File keyFile, FileCipher cipher, int mask, DefaultConstructorMarker marker) {
      // With mask 6, as AdbSessionProvider passes, bits 2 and 4 are both set. The key file then
      // becomes adb/adbkey.pk8.enc under the app's files directory, and the cipher becomes an
      // EncryptedFileStore.
      this(context,
              (mask & 2) != 0 ? new File(new File(context.getFilesDir(), "adb"), "adbkey.pk8.enc") : keyFile,
              (mask & 4) != 0 ? new EncryptedFileStore(context) : cipher);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
