package app.iconpack;

import java.util.concurrent.Executor;

final class IconExecutorFactory extends s2.m_2 implements r2.a_2 {

    public static final IconExecutorFactory INSTANCE = new IconExecutorFactory();

    IconExecutorFactory() {
        super(0);
    }

    @Override
    public final Executor invoke() {
        return IconPackPlugin.getIconExecutor();
    }
}
