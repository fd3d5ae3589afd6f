/*
 * Single slot for a six-digit pairing code, shared across threads through an AtomicReference.
 * submit validates the code and stores it, overwriting any pending code. take returns the code and
 * clears the slot in one step, so each stored code is handed out at most once.
 */
package app.adb;

import java.util.concurrent.atomic.AtomicReference;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

/**
 * Übergibt einen von der UI gelesenen Pairing-Code einmalig an die Sitzungslogik.
 */
public final class PairingCodeHolder {
    public static final Companion COMPANION = new Companion(null);
    /**
     * Matches exactly six ASCII digits: 123456 passes, while 12345 and 12a456 fail.
     */
    private static final Regex PAIRING_CODE_PATTERN = new Regex("^[0-9]{6}$");
    private final AtomicReference value = new AtomicReference(null);

    public final String take() {
        // getAndSet returns the code and empties the slot atomically, so a second take right after
        // returns null.
        return (String) this.value.getAndSet(null);
    }

    public final boolean isPending() {
        return this.value.get() != null;
    }

    public final void submit(String code) {
        Intrinsics.checkNotNullParameter(code, "value");
        if (!PAIRING_CODE_PATTERN.matches(code)) {
            throw new IllegalArgumentException("Der Pairing-Code muss genau sechs Ziffern haben");
        }
        this.value.set(code);
    }

    @Override
    public String toString() {
        // Shows only whether a code is pending, never the code itself.
        return "PairingCodeHolder(pending=" + isPending() + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
