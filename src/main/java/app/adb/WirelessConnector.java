/*
 * Holds the dependencies shared by every session it creates: the key provider, the pairing-code
 * holder, the wireless backend and the onConnected callback. Each call passes them to a new
 * session object, so no session is reused between calls. Only the legacy session built by
 * createSession receives the configured timeout.
 */
package app.adb;

import android.content.Context;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Erzeugt Sessions für Legacy-TCP und Wireless Debugging.
 *
 * [createSession] liefert eine [LegacyTcpSession], sofern ein Key vorhanden
 * ist, sonst null. [createSessionFor] wählt die Verbindungsart gezielt.
 */
public final class WirelessConnector implements SessionFactory {
    public static final Companion Companion = new Companion(null);
    private final Context appContext;
    private final WirelessBackend wirelessBackend;
    private final AdbKeyProvider keys;
    private final PairingCodeHolder pairingCodes;
    private final Function0 onConnected;
    private final int timeout;

    public static final class Companion {
        public Companion(final DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

    }

    public WirelessConnector(
            final Context context,
            final AdbKeyProvider keys,
            final PairingCodeHolder pairingCodes,
            final WirelessBackend wirelessBackend,
            final Function0 onConnected,
            final int timeout) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(keys, "keys");
        Intrinsics.checkNotNullParameter(pairingCodes, "pairingCodes");
        Intrinsics.checkNotNullParameter(wirelessBackend, "wirelessBackend");
        Intrinsics.checkNotNullParameter(onConnected, "onConnected");
        this.keys = keys;
        this.pairingCodes = pairingCodes;
        this.wirelessBackend = wirelessBackend;
        this.onConnected = onConnected;
        this.timeout = timeout;
        // Keeps the application context where there is one. It is passed to each new
        // MdnsDiscovery, so no short-lived context is held.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = context;
        }

        this.appContext = applicationContext;
    }

    /**
     * Fills defaults from mask: bit 8 gives WirelessBackendStub.INSTANCE, bit 16 gives
     * NoOpCallback.INSTANCE and bit 32 gives timeout 5000. Bits 1, 2 and 4 are not checked, so
     * context, keys and pairingCodes must always be passed. Example: mask 56 yields the refusing
     * backend, the no-op callback and timeout 5000.
     */
    public WirelessConnector(
            final Context context,
            final AdbKeyProvider keys,
            final PairingCodeHolder pairingCodes,
            final WirelessBackend wirelessBackend,
            final Function0 onConnected,
            final int timeout,
            final int mask,
            final DefaultConstructorMarker defaultConstructorMarker) {
        this(
                context,
                keys,
                pairingCodes,
                (mask & 8) != 0 ? WirelessBackendStub.INSTANCE : wirelessBackend,
                (mask & 16) != 0 ? NoOpCallback.INSTANCE : onConnected,
                (mask & 32) != 0 ? 5000 : timeout);
    }

    @Override
    public AdbSession createSession() {
        // keys.isAvailable alone decides between a new session and null, so callers must handle
        // null. The session receives this connector's timeout and onConnected callback.
        return keys.isAvailable()
                ? new LegacyTcpSession(keys, null, 0, 0, timeout, onConnected, 14, null)
                : null;
    }

    @Override
    public AdbSession createSessionFor(final ConnectionKind kind) {
        Intrinsics.checkNotNullParameter(kind, "kind");
        switch (kind) {
            case LEGACY_TCP:
                // Unlike createSession, this does not check keys.isAvailable and does not pass
                // this connector's timeout.
                return new LegacyTcpSession(keys, null, 0, 0, 0, onConnected, 30, null);
            case WIRELESS_DEBUGGING:
                // Creates a fresh MdnsDiscovery on the application context for every wireless
                // session, together with the shared backend and pairing-code holder.
                return new WirelessPairingSession(
                        new MdnsDiscovery(appContext),
                        wirelessBackend,
                        pairingCodes,
                        0L,
                        0L,
                        24,
                        null);
            default:
                // Not reached for the two current ConnectionKind constants; a null kind has
                // already been rejected above.
                throw new NoWhenBranchMatchedException();
        }
    }
}
