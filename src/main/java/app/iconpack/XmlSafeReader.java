/*
 * Guards XML parsing of raw bytes: openParser reads the stream into memory under a byte cap, picks
 * a charset, rejects any DOCTYPE or ENTITY text and returns a pull parser over the decoded string.
 * Callers then advance with nextEventChecked, which rejects a DOCDECL token, read attributes
 * through a 256-character cap, and count tags and entries with limiter objects kept per document.
 * Every breach raises the checked XmlSecurityException.
 */
package app.iconpack;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class XmlSafeReader {
    public static final XmlSafeReader INSTANCE = new XmlSafeReader();
    /**
     * Matches '<!' with optional whitespace and then DOCTYPE or ENTITY in any case anywhere in the
     * text, including inside comments, so such text is rejected even where a parser would ignore
     * it.
     */
    private static final Regex DOCTYPE_PATTERN = new Regex("<!\\s*(DOCTYPE|ENTITY)", RegexOption.IGNORE_CASE);

    private XmlSafeReader() {
    }

    public final XmlPullParser openParser(InputStream stream) throws IOException, XmlPullParserException, XmlSecurityException {
        Intrinsics.checkNotNullParameter(stream, "stream");
        // The pattern check runs on decoded text rather than raw bytes, so a UTF-16 document,
        // whose ASCII characters are interleaved with zero bytes, is matched too.
        String text = this.decodeBytes(readLimitedOrDefault$default(this, stream, 0, 2, null));
        this.checkNoDoctype(text);
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-docdecl", false);
        } catch (XmlPullParserException e) {
            // Not every parser supports switching this feature; the DOCTYPE check above still applies.
        }

        parser.setInput(new StringReader(text));
        Intrinsics.checkNotNull(parser);
        return parser;
    }

    /**
     * Uses nextToken, so callers see every token type, including text and comments, and must stop
     * on END_DOCUMENT themselves.
     */
    public final int nextEventChecked(XmlPullParser parser) throws IOException, XmlPullParserException, XmlSecurityException {
        Intrinsics.checkNotNullParameter(parser, "parser");
        int token = parser.nextToken();
        // nextToken reports DOCDECL even though next() would skip it.
        if (token == XmlPullParser.DOCDECL) {
            throw new XmlSafeReader.XmlSecurityException("DOCDECL abgelehnt");
        } else {
            return token;
        }
    }

    /**
     * Reads the attribute without a namespace; a value over 256 characters is treated as absent
     * rather than as an error, so 257 characters gives null.
     */
    public final String getAttributeValueLimited(XmlPullParser parser, String name) {
        Intrinsics.checkNotNullParameter(parser, "parser");
        Intrinsics.checkNotNullParameter(name, "name");
        String v = parser.getAttributeValue(null, name);
        if (v == null) {
            return null;
        } else {
            return v.length() <= 256 ? v : null;
        }
    }

    /**
     * Bit 2 of the mask selects the default cap of 2097152 bytes; openParser passes mask 2, so
     * that is its limit.
     */
    public static byte[] readLimitedOrDefault$default(XmlSafeReader reader, InputStream stream, int maxBytes, int defaultValuesMask, Object marker) throws IOException, XmlSecurityException {
        if ((defaultValuesMask & 2) != 0) {
            maxBytes = 2097152;
        }

        return reader.readLimited(stream, maxBytes);
    }

    public final void checkNoDoctype(String text) throws XmlSecurityException {
        Intrinsics.checkNotNullParameter(text, "text");
        if (DOCTYPE_PATTERN.containsMatchIn(text)) {
            throw new XmlSecurityException("XML mit DOCTYPE oder ENTITY abgelehnt");
        }
    }

    /**
     * Gives the byte as 0 to 255, or -1 past the end, so the mark checks below never index out of
     * range on inputs shorter than three bytes.
     */
    private static final int unsignedByteAt(byte[] bytes, int index) {
        return index < bytes.length ? bytes[index] & 255 : -1;
    }

    // Picks the charset from a byte order mark or the leading '<', defaulting to UTF-8.
    public final String decodeBytes(byte[] bytes) {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        // Example: bytes 255, 254, 60, 0 match the little-endian mark, so decoding starts at index
        // 2 and yields '<'; a UTF-16 document without a mark is detected by a zero byte beside '<'
        // and decoded from index 0.
        if (unsignedByteAt(bytes, 0) == 254 && unsignedByteAt(bytes, 1) == 255) {
            return new String(bytes, 2, bytes.length - 2, Charsets.UTF_16BE);
        } else if (unsignedByteAt(bytes, 0) == 255 && unsignedByteAt(bytes, 1) == 254) {
            return new String(bytes, 2, bytes.length - 2, Charsets.UTF_16LE);
        } else if (unsignedByteAt(bytes, 0) == 0 && unsignedByteAt(bytes, 1) == 60) {
            return new String(bytes, Charsets.UTF_16BE);
        } else if (unsignedByteAt(bytes, 0) == 60 && unsignedByteAt(bytes, 1) == 0) {
            return new String(bytes, Charsets.UTF_16LE);
        } else {
            // A three-byte UTF-8 mark is skipped; everything else, an empty array included, is
            // decoded as UTF-8.
            return unsignedByteAt(bytes, 0) == 239 && unsignedByteAt(bytes, 1) == 187 && unsignedByteAt(bytes, 2) == 191 ? new String(bytes, 3, bytes.length - 3, Charsets.UTF_8) : new String(bytes, Charsets.UTF_8);
        }
    }

    /**
     * Exactly maxBytes is accepted; the exception fires on the read that pushes the running total
     * past it, before that chunk is buffered, and an empty stream returns an empty array.
     */
    public final byte[] readLimited(InputStream stream, int maxBytes) throws IOException, XmlSecurityException {
        Intrinsics.checkNotNullParameter(stream, "stream");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int total = 0;

        while (true) {
            int read = stream.read(buf);
            if (read < 0) {
                byte[] bytes = out.toByteArray();
                Intrinsics.checkNotNullExpressionValue(bytes, "toByteArray(...)");
                return bytes;
            }

            total += read;
            if (total > maxBytes) {
                throw new XmlSecurityException("XML größer als " + maxBytes + " Bytes");
            }

            out.write(buf, 0, read);
        }
    }

    /**
     * Counts item entries for one document; the 20001st call throws, and the count never resets,
     * so each document needs a new instance.
     */
    public static final class EntryLimiter {
        private int entryCount;

        public final void countEntry() throws XmlSecurityException {
            ++this.entryCount;
            if (this.entryCount > 20000) {
                throw new XmlSecurityException("mehr als 20000 Einträge");
            }
        }
    }

    /**
     * Same scheme for start tags, throwing on the 100001st.
     */
    public static final class TagLimiter {
        private int tagCount;

        public final void countTag() throws XmlSecurityException {
            ++this.tagCount;
            if (this.tagCount > 100000) {
                throw new XmlSecurityException("mehr als 100000 Tags");
            }
        }
    }

    /**
     * Checked exception for size, count and DOCTYPE breaches; as a subclass of Exception it is
     * caught by the Exception handlers in ResourceIconPack.
     */
    public static final class XmlSecurityException extends Exception {
        public XmlSecurityException(String message) {
            super(message);
            Intrinsics.checkNotNullParameter(message, "message");
        }
    }
}
