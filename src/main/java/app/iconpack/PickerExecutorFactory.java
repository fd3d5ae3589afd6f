/*
 * Lazy initializer that returns the static LIFO picker executor from IconPackPlugin, so every
 * plugin instance shares that one two-thread pool.
 */
package app.iconpack;

import java.util.concurrent.Executor;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PickerExecutorFactory extends Lambda implements Function0 {

    public static final PickerExecutorFactory INSTANCE = new PickerExecutorFactory();

    PickerExecutorFactory() {
        super(0);
    }

    @Override
    public final Executor invoke() {
        return IconPackPlugin.getPickerExecutor();
    }
}
