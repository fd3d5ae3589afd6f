/*
 * Turns a 2048-bit RSA public key into a 524-byte little-endian structure and, through
 * encodeWithName, into a NUL-terminated text line holding its Base64 form, a space and a name.
 * encodeWithName builds on encodePublicKey, which rejects any other key size.
 */
package app.adb;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.interfaces.RSAPublicKey;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

/**
 * Kodiert einen RSA-Schlüssel in das von ADB erwartete Geräteformat.
 */
public final class AdbPublicKeyEncoder {
    public static final AdbPublicKeyEncoder INSTANCE = new AdbPublicKeyEncoder();
    /**
     * Holds 2^32, the modulus for the 32-bit word arithmetic in encodePublicKey.
     */
    private static final BigInteger TWO_POW_32;

    private AdbPublicKeyEncoder() {
    }

    static {
        BigInteger shiftLeft = BigInteger.ONE.shiftLeft(32);
        Intrinsics.checkNotNullExpressionValue(shiftLeft, "shiftLeft(...)");
        TWO_POW_32 = shiftLeft;
    }

    public static byte[] encodeWithName$default(AdbPublicKeyEncoder encoder, RSAPublicKey key, String name, int mask, Object marker) {
        // Bit 2 of mask replaces the given name with a fixed default name; marker is not read.
        return encoder.encodeWithName(key, (mask & 2) != 0 ? "telterex@tv" : name);
    }

    private void writeWords(ByteBuffer buffer, BigInteger value) {
        for (int i = 0; i < 64; i++) {
            // Writes 64 words of 32 bits, lowest word first; intValue keeps the low 32 bits of
            // each shifted value, so a 2048-bit number fills exactly 256 bytes.
            buffer.putInt(value.shiftRight(i * 32).intValue());
        }
    }

    public final byte[] encodeWithName(RSAPublicKey key, String name) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(name, "name");
        byte[] publicKey = encodePublicKey(key);
        // NO_WRAP: there are no line breaks before the space and the name.
        byte[] bytes = (Base64.encodeToString(publicKey, Base64.NO_WRAP) + " " + name).getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        // Appends one zero byte after the UTF-8 text, so the result ends in a NUL terminator.
        return ArraysKt.plus(bytes, new byte[]{0});
    }

    public final byte[] encodePublicKey(RSAPublicKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        BigInteger modulus = key.getModulus();
        if (modulus.bitLength() != 2048) {
            throw new IllegalArgumentException("ADB verlangt einen 2048-Bit-RSA-Schlüssel");
        }
        // This is the negated inverse of the modulus's low word modulo 2^32. For a low word of 3
        // the inverse is 0xAAAAAAAB and the negation is 0x55555555. An even modulus has no
        // inverse, and modInverse throws ArithmeticException.
        BigInteger n0inv = modulus.mod(TWO_POW_32).modInverse(TWO_POW_32).negate().mod(TWO_POW_32);
        // Computes R squared mod n with R = 2^2048, that is, 2^4096 reduced by the modulus.
        BigInteger rSquared = BigInteger.ONE.shiftLeft(4096).mod(modulus);
        // The 524 bytes are 4 for the word count, 4 for n0inv, 256 for the modulus, 256 for
        // rSquared and 4 for the exponent.
        ByteBuffer buffer = ByteBuffer.allocate(524).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(64);
        buffer.putInt(n0inv.intValue());
        Intrinsics.checkNotNull(buffer);
        Intrinsics.checkNotNull(modulus);
        writeWords(buffer, modulus);
        Intrinsics.checkNotNull(rSquared);
        writeWords(buffer, rSquared);
        // Only the low 32 bits of the exponent are written; 65537 stays 65537.
        buffer.putInt(key.getPublicExponent().intValue());
        byte[] array = buffer.array();
        Intrinsics.checkNotNullExpressionValue(array, "array(...)");
        return array;
    }
}
