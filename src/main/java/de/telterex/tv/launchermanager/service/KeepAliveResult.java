/*
 * Models one keep-alive outcome as a closed set of four nested subclasses. The private constructor
 * means only classes nested here can extend it. Refreshed is a shared instance without data, while
 * Expired, Skipped and Failed each carry one string that only toString exposes.
 */
package de.telterex.tv.launchermanager.service;

/** The outcome of one keep-alive run; it is only logged. */
public abstract class KeepAliveResult {
    private KeepAliveResult() {
    }

    public static final class Refreshed extends KeepAliveResult {
        /**
         * Has no state, so all callers share this one instance.
         */
        public static final Refreshed INSTANCE = new Refreshed();

        private Refreshed() {
        }

        @Override
        public String toString() {
            return "Refreshed";
        }
    }

    public static final class Expired extends KeepAliveResult {
        private final String message;

        public Expired(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return "Expired(message=" + message + ")";
        }
    }

    public static final class Skipped extends KeepAliveResult {
        private final String reason;

        public Skipped(String reason) {
            this.reason = reason;
        }

        @Override
        public String toString() {
            return "Skipped(reason=" + reason + ")";
        }
    }

    public static final class Failed extends KeepAliveResult {
        private final String reason;

        public Failed(String reason) {
            this.reason = reason;
        }

        @Override
        public String toString() {
            return "Failed(reason=" + reason + ")";
        }
    }
}
