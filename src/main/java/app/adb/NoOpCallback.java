/*
 * Zero-argument function that does nothing and returns Unit. Its one shared INSTANCE is what
 * WirelessConnector uses as onConnected when no callback is supplied.
 */
package app.adb;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Standard-Callback für onConnected: tut nichts. */
final class NoOpCallback extends Lambda implements Function0 {
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    NoOpCallback() {
        super(0);
    }

    public final void run() {
    }

    @Override
    public Object invoke() {
        this.run();
        return Unit.INSTANCE;
    }
}
