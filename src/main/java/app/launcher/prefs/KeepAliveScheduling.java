/*
 * Lets AdbDebugManager use either the real scheduler or NoOp, its default, which ignores both
 * calls.
 */
package app.launcher.prefs;

public interface KeepAliveScheduling {

    public static final class NoOp implements KeepAliveScheduling {
        public static final NoOp INSTANCE = new NoOp();

        @Override // app.launcher.prefs.KeepAliveScheduling
        public void schedule() {
        }

        @Override // app.launcher.prefs.KeepAliveScheduling
        public void cancel() {
        }

        private NoOp() {
        }
    }

    void cancel();

    void schedule();
}
