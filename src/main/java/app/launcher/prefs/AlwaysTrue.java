/*
 * No-argument predicate that always returns true; runWithAdbDefaults uses it as the default
 * shouldRecord.
 */
package app.launcher.prefs;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AlwaysTrue extends Lambda implements Function0 {
    public static final AlwaysTrue INSTANCE = new AlwaysTrue();

    AlwaysTrue() {
        super(0);
    }

    @Override
    public final Boolean invoke() {
        return true;
    }
}
