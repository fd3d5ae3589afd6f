/*
 * Opens output and input streams for a given file; AdbKeyStore does all its key file reading and
 * writing through these two methods.
 */
package app.adb;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

public interface FileCipher {
   OutputStream openOutput(File file) throws IOException, GeneralSecurityException;

   InputStream openInput(File file) throws IOException, GeneralSecurityException;
}
