package launcher;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import core.TransportPreference;

/**
 * Wraps TransportPreference.Companion.fromWire for apply requests; a null result marks the string
 * as invalid in readWireValue.
 */
final class TransportPreferenceFromWire extends FunctionReferenceImpl implements Function1 {
    TransportPreferenceFromWire(Object obj) {
        super(1, obj, TransportPreference.Companion.class, "fromWire", "fromWire(Ljava/lang/String;)Lde/example/tv/launchermanager/core/TransportPreference;", 0);
    }

    @Override
    public Object invoke(Object obj) {
        return fromWire4((String) obj);
    }

    public final TransportPreference fromWire4(String p0) {
        return ((TransportPreference.Companion) receiver).fromWire(p0);
    }
}
