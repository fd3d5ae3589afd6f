package app.adb;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Übergibt einen von der UI gelesenen Pairing-Code einmalig an die Sitzungslogik.
 */
public final class PairingCodeHolder {
    public static final Companion COMPANION = new Companion(null);
    /**
     * Only exactly six ASCII digits are accepted.
     */
    private static final a3.f_2 PAIRING_CODE_PATTERN = new a3.f_2("^[0-9]{6}$");
    private final AtomicReference value = new AtomicReference(null);

    public final String take() {
        // Hands the code out once; a second take returns null until a new submit.
        return (String) this.value.getAndSet(null);
    }

    public final boolean isPending() {
        return this.value.get() != null;
    }

    public final void submit(String code) {
        s2.l_2.e(code, "value");
        if (!PAIRING_CODE_PATTERN.b(code)) {
            throw new IllegalArgumentException("Der Pairing-Code muss genau sechs Ziffern haben".toString());
        }
        // A later submit replaces a code that has not been taken yet.
        this.value.set(code);
    }

    @Override
    public String toString() {
        return "PairingCodeHolder(pending=" + isPending() + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(s2.g_2 g_2Var) {
            this();
        }
    }
}
