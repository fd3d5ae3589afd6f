/*
 * Lazy initializer that returns the static icon executor from IconPackPlugin, so every plugin
 * instance shares that one fixed two-thread pool.
 */
package app.iconpack;

import java.util.concurrent.Executor;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class IconExecutorFactory extends Lambda implements Function0 {

    public static final IconExecutorFactory INSTANCE = new IconExecutorFactory();

    IconExecutorFactory() {
        super(0);
    }

    @Override
    public final Executor invoke() {
        return IconPackPlugin.getIconExecutor();
    }
}
