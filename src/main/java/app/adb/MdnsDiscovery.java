/*
 * Runs a blocking mDNS lookup. discover starts an NSD search for one service type, resolves each
 * service found, and waits on a one-shot latch. The wait ends when the first resolved endpoint or
 * a start failure releases the latch, or when the timeout runs out. The discovery listener and
 * every resolve listener share one AtomicReference, which stores only the first endpoint with a
 * host address and a positive port. discover returns that value, or null on timeout, interruption,
 * runtime failure or a missing NSD service. Discovery is stopped in a finally block once the
 * search has been started.
 */
package app.adb;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Findet ADB-Dienste per mDNS/NSD.
 */
public final class MdnsDiscovery implements EndpointDiscovery {
    public static final Companion COMPANION = new Companion(null);
    private final Context context;

    public MdnsDiscovery(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context applicationContext = context.getApplicationContext();
        // Uses the application context, falling back to the given context when
        // getApplicationContext returns null.
        this.context = applicationContext == null ? context : applicationContext;
    }

    @Override
    public AdbEndpoint discover(ServiceType serviceType, long timeoutMillis) {
        Intrinsics.checkNotNullParameter(serviceType, "service");
        Object service = this.context.getSystemService(Context.NSD_SERVICE);
        NsdManager nsdManager = null;
        if (service instanceof NsdManager) {
            nsdManager = (NsdManager) service;
        }
        // Without an NsdManager system service the search cannot run, so null is returned at once,
        // before any listener is registered.
        if (nsdManager == null) {
            return null;
        }
        
        AtomicReference reference = new AtomicReference(null);
        // The count is one, so the first countDown releases await and later calls have no effect.
        CountDownLatch latch = new CountDownLatch(1);
        
        DiscoveryCallback discoveryListener = new DiscoveryCallback(serviceType, latch, nsdManager, reference);
        
        try {
            try {
                nsdManager.discoverServices(serviceType.getServiceType(), NsdManager.PROTOCOL_DNS_SD, discoveryListener);
                // The result of await is ignored. After a timeout the reference is still read, so
                // an endpoint stored by then is returned; otherwise the result is null.
                latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
                return (AdbEndpoint) reference.get();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared, so callers can still see the
                // interruption.
                Thread.currentThread().interrupt();
                Log.w("TelteRexLM", "mDNS-Suche für " + serviceType.getServiceType() + " unterbrochen");
                return null;
            } catch (RuntimeException e) {
                // Runtime errors from the NSD calls are logged by class name only and turned into
                // a null result.
                Log.w("TelteRexLM", "mDNS-Suche für " + serviceType.getServiceType() + " fehlgeschlagen: " + e.getClass().getSimpleName());
                return null;
            }
        } finally {
            try {
                // Runs on every path inside the try, including after a failed start. A runtime
                // exception here is swallowed so that it cannot replace the value being returned.
                nsdManager.stopServiceDiscovery(discoveryListener);
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Discovery listener bound to one discover call; it passes the shared latch and reference into
     * each resolve request.
     */
    public static final class DiscoveryCallback implements NsdManager.DiscoveryListener {
        final ServiceType service;
        final CountDownLatch latch;
        final NsdManager manager;
        final AtomicReference reference;

        DiscoveryCallback(ServiceType serviceType, CountDownLatch countDownLatch, NsdManager nsdManager, AtomicReference atomicReference) {
            this.service = serviceType;
            this.latch = countDownLatch;
            this.manager = nsdManager;
            this.reference = atomicReference;
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
            Intrinsics.checkNotNullParameter(serviceType, "serviceType");
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            Intrinsics.checkNotNullParameter(serviceType, "serviceType");
        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            Intrinsics.checkNotNullParameter(serviceInfo, "serviceInfo");
            // Each service found gets its own resolve request and listener. Several may resolve,
            // but the shared reference keeps only the first.
            this.manager.resolveService(serviceInfo, new ResolveCallback(this.reference, this.latch));
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
            Intrinsics.checkNotNullParameter(serviceInfo, "serviceInfo");
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            Intrinsics.checkNotNullParameter(serviceType, "serviceType");
            Log.w("TelteRexLM", "mDNS-Suche für " + this.service.getServiceType() + " nicht gestartet (Fehler " + errorCode + ")");
            // Releases the waiting caller at once, with the reference still null, instead of
            // letting it wait out the timeout.
            this.latch.countDown();
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            Intrinsics.checkNotNullParameter(serviceType, "serviceType");
        }

        public static final class ResolveCallback implements NsdManager.ResolveListener {
            final AtomicReference reference;
            final CountDownLatch latch;

            ResolveCallback(AtomicReference atomicReference, CountDownLatch countDownLatch) {
                this.reference = atomicReference;
                this.latch = countDownLatch;
            }

            /**
             * A failed resolve stores nothing and does not count down, so if no other service
             * resolves, the caller waits until the timeout.
             */
            @Override
            public void onResolveFailed(NsdServiceInfo nsdServiceInfo, int i) {
                Intrinsics.checkNotNullParameter(nsdServiceInfo, "info");
            }

            @Override
            public void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
                Intrinsics.checkNotNullParameter(nsdServiceInfo, "info");
                InetAddress host = nsdServiceInfo.getHost();
                
                String hostAddress = null;
                if (host != null) {
                    hostAddress = host.getHostAddress();
                }
                // Nur der erste aufgelöste Dienst wird übernommen
                if (hostAddress != null && nsdServiceInfo.getPort() > 0 && this.reference.compareAndSet(null, new AdbEndpoint(hostAddress, nsdServiceInfo.getPort()))) {
                    this.latch.countDown();
                }
            }
        }
    }

    public static final class Companion {
        private Companion() {}
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
