/*
 * Provides SHA-256 helpers for the updater: a format test for 64-digit hex strings, a digest
 * factory, lowercase hex encoding, and a case-insensitive comparison of a computed hex value with
 * an expected one. UpdateInstaller uses them to hash an APK while streaming it and then compare
 * the result.
 */
package app.updater;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import kotlin.jvm.internal.Intrinsics;

public final class HashVerifier {
    public static final HashVerifier INSTANCE = new HashVerifier();

    private static final Regex hashPattern = new Regex("^[0-9a-fA-F]{64}$");

    private HashVerifier() {
    }

    public final boolean isValidHashFormat(String hex) {
        if (hex == null) {
            return false;
        }
        return hashPattern.matches(hex);
    }

    public final boolean matchesExpected(String computedHex, String expectedHex) {
        Intrinsics.checkNotNullParameter(computedHex, "actualHex");
        // The expected value must pass the format test first, so a null or malformed expectation
        // never matches; case is ignored, so lowercase output from toHex equals an uppercase
        // expectation.
        return isValidHashFormat(expectedHex) && StringsKt.equals(computedHex, expectedHex, true);
    }

    public final MessageDigest newSha256Digest()
            throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        Intrinsics.checkNotNullExpressionValue(
                messageDigest, "getInstance(...)"
        );
        return messageDigest;
    }

    static private final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public final String toHex(byte[] bytes) {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 240 before shifting keeps a negative byte's sign bits out of the index:
            // for -1 (0xFF) the high index is 15 and the low index is 15, giving ff.
            int high = (
                    b & 240
            ) >> 4;
            stringBuilder.append(HEX_DIGITS[high]);
            stringBuilder.append(HEX_DIGITS[b & 15]);
        }
        String string = stringBuilder.toString();
        Intrinsics.checkNotNullExpressionValue(
                string, "toString(...)"
        );
        return string;
    }
}
