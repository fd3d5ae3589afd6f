package launcher;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import app.launcher.prefs.LaunchTarget;

/**
 * Wraps LaunchTarget.Companion.fromKey as a parser for readWireValue; a null result marks the
 * string as invalid.
 */
final class SettingsTargetFromWire extends FunctionReferenceImpl implements Function1 {
    SettingsTargetFromWire(Object obj) {
        super(1, obj, LaunchTarget.Companion.class, "fromWire", "fromWire(Ljava/lang/String;)Lde/example/tv/launchermanager/service/SettingsTarget;", 0);
    }

    @Override
    public Object invoke(Object obj) {
        return fromWire((String) obj);
    }

    public final LaunchTarget fromWire(String wire) {
        return ((LaunchTarget.Companion) receiver).fromKey(wire);
    }
}
