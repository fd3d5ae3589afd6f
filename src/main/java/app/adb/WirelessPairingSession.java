/*
 * Connects to a device's Wireless Debugging service, pairing first when the device demands it, and
 * passes shell commands to the WirelessBackend. connect discovers the connect endpoint and tries
 * it. On PAIRING_REQUIRED it takes a pairing code, discovers the pairing endpoint, pairs,
 * rediscovers the connect endpoint and connects again. cancel only sets a flag that connect checks
 * between its steps, so it can come from another thread but does not stop a step already running.
 */
package app.adb;

import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WirelessPairingSession implements AdbSession {
   /**
    * This flag is set by cancel and never cleared, so a cancelled session stays cancelled for
    * every later connect call.
    */
   private final AtomicBoolean cancelled;
   private final WirelessBackend backend;
   private final long connectTimeoutMs;
   private final EndpointDiscovery discovery;
   private final PairingCodeHolder pairingCodes;
   private final long pairingTimeoutMs;
   private final ConnectionKind transport;
   public static final WirelessPairingSession.Companion Companion = new WirelessPairingSession.Companion(null);

   public WirelessPairingSession(EndpointDiscovery discovery, WirelessBackend backend, PairingCodeHolder pairingCodes, long connectTimeoutMs, long pairingTimeoutMs) {
      Intrinsics.checkNotNullParameter(discovery, "discovery");
      Intrinsics.checkNotNullParameter(backend, "backend");
      Intrinsics.checkNotNullParameter(pairingCodes, "pairingCodes");
      this.discovery = discovery;
      this.backend = backend;
      this.pairingCodes = pairingCodes;
      this.connectTimeoutMs = connectTimeoutMs;
      this.pairingTimeoutMs = pairingTimeoutMs;
      this.transport = ConnectionKind.WIRELESS_DEBUGGING;
      this.cancelled = new AtomicBoolean(false);
   }

   /**
    * Throws CANCELLED when the flag is set; connect calls it between its discovery, pairing and
    * connect steps.
    */
   private final void checkNotCancelled() throws OperationException {
      if (this.cancelled.get()) {
         throw new OperationException(AdbErrorCode.CANCELLED, "Abgebrochen.", null, 4, null);
      }
   }

   @Override
   public void connect() throws OperationException {
      this.checkNotCancelled();
      AdbEndpoint discovered = this.discovery.discover(ServiceType.TLS_CONNECT, this.connectTimeoutMs);
      // No endpoint within connectTimeoutMs means Wireless Debugging was not found, which is
      // reported as WIRELESS_UNAVAILABLE.
      if (discovered == null) {
         throw new OperationException(AdbErrorCode.WIRELESS_UNAVAILABLE, "Wireless Debugging wurde im Netzwerk nicht gefunden. Es braucht WLAN und ein eingeschaltetes Wireless Debugging.", null, 4, null);
      } else {
         this.checkNotCancelled();
         // Without pairing support the session fails with PAIRING_UNSUPPORTED and names the
         // endpoint it found, so host h and port p appear as h:p in the message.
         if (!this.backend.isPairingSupported()) {
            StringBuilder message = new StringBuilder("Wireless Debugging läuft auf ");
            message.append(discovered.getHost());
            message.append(':');
            message.append(discovered.getPort());
            throw new OperationException(AdbErrorCode.PAIRING_UNSUPPORTED, message.append(", die Kopplung ist in dieser Version aber noch nicht enthalten.").toString(), null, 4, null);
         } else {
            try {
               this.backend.connect(discovered.getHost(), discovered.getPort());
            } catch (OperationException e) {
               // Only PAIRING_REQUIRED leads to pairing; any other reason from the first connect
               // is rethrown unchanged.
               if (e.getReason() != AdbErrorCode.PAIRING_REQUIRED) {
                  throw e;
               }

               // Not paired yet: pair with the entered code, then connect again.
               this.checkNotCancelled();
               String code = this.pairingCodes.take();
               // When take returns null, no code is available, so the session reports
               // PAIRING_REQUIRED with instructions instead of pairing.
               if (code == null) {
                  throw new OperationException(AdbErrorCode.PAIRING_REQUIRED, "Kopplung nötig: auf dem TV „Mit Kopplungscode koppeln“ öffnen und den sechsstelligen Code eingeben.", null, 4, null);
               }

               // The pairing service is searched with pairingTimeoutMs, which the masked
               // constructor sets to 30000 ms, longer than its 4000 ms for the connect service.
               AdbEndpoint pairingEndpoint = this.discovery.discover(ServiceType.TLS_PAIRING, this.pairingTimeoutMs);
               if (pairingEndpoint == null) {
                  throw new OperationException(AdbErrorCode.PAIRING_FAILED, "Der Kopplungsdienst wurde nicht gefunden. Der Dialog „Mit Kopplungscode koppeln“ muss auf dem TV offen sein.", null, 4, null);
               }

               this.checkNotCancelled();
               this.backend.pair(pairingEndpoint.getHost(), pairingEndpoint.getPort(), code);
               this.checkNotCancelled();
               // The connect service is looked up again after pairing instead of reusing the first
               // endpoint; errors from pair or from this second connect propagate as they are.
               AdbEndpoint rediscovered = this.discovery.discover(ServiceType.TLS_CONNECT, this.connectTimeoutMs);
               if (rediscovered == null) {
                  throw new OperationException(AdbErrorCode.WIRELESS_UNAVAILABLE, "Nach der Kopplung wurde Wireless Debugging nicht mehr gefunden.", null, 4, null);
               }

               this.backend.connect(rediscovered.getHost(), rediscovered.getPort());
            }

         }
      }
   }

   @Override
   public void cancel() {
      this.cancelled.set(true);
   }

   @Override
   public void close() {
      this.backend.close();
   }

   @Override
   public ConnectionKind getTarget() {
      return this.transport;
   }

   @Override
   public ShellResult send(ShellCommand command) throws OperationException {
      Intrinsics.checkNotNullParameter(command, "command");
      // Commands go straight to the backend; send checks neither the cancel flag nor whether
      // connect succeeded.
      return this.backend.execute(command);
   }

   // Uses the default timeouts for the arguments whose bits are set in mask.
   public WirelessPairingSession(EndpointDiscovery discovery, WirelessBackend backend, PairingCodeHolder pairingCodes, long connectTimeoutMs, long pairingTimeoutMs, int mask, DefaultConstructorMarker marker) {
      // Bit 8 sets the connect timeout to 4000 ms and bit 0x10 sets the pairing timeout to 30000
      // ms; when a bit is clear, the passed value is kept.
      this(discovery, backend, pairingCodes,
              (mask & 8) != 0 ? 4000L : connectTimeoutMs,
              (mask & 0x10) != 0 ? 30000L : pairingTimeoutMs);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
