/*
 * Models one self-heal outcome as a closed set of three nested subclasses, since only nested
 * classes can reach the private constructor. Success is a shared instance, and the other two carry
 * a reason string that only toString shows.
 */
package de.telterex.tv.launchermanager.service;

/** The outcome of one boot-time self-heal run; it is only logged. */
public abstract class SelfHealResult {
    private SelfHealResult() {
    }

    public static final class Success extends SelfHealResult {
        public static final Success INSTANCE = new Success();

        private Success() {
        }

        @Override
        public String toString() {
            return "Success";
        }
    }

    public static final class NothingToDo extends SelfHealResult {
        private final String reason;

        public NothingToDo(String reason) {
            this.reason = reason;
        }

        @Override
        public String toString() {
            return "NothingToDo(reason=" + reason + ")";
        }
    }

    public static final class Failed extends SelfHealResult {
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
