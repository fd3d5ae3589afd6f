/*
 * Used by buildApplyRequest for the transport argument. invoke casts its argument to String and
 * fromWire forwards it to the companion's fromValue. A non-null result becomes the apply
 * transport; an absent argument falls back to the ApplyOptions default.
 */
package launcher;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import app.adb.ConnectionPreference;

/**
 * Wraps ConnectionPreference.Companion.fromValue for apply requests; a null result marks the string
 * as invalid in readWireValue.
 */
final class TransportPreferenceFromWire extends FunctionReferenceImpl implements Function1 {
    TransportPreferenceFromWire(Object obj) {
        super(1, obj, ConnectionPreference.Companion.class, "fromWire", "fromWire(Ljava/lang/String;)Lde/example/tv/launchermanager/core/TransportPreference;", 0);
    }

    @Override
    public Object invoke(Object obj) {
        return fromWire((String) obj);
    }

    public final ConnectionPreference fromWire(String wire) {
        return ((ConnectionPreference.Companion) receiver).fromValue(wire);
    }
}
