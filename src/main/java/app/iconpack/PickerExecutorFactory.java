package app.iconpack;

import java.util.concurrent.Executor;

final class PickerExecutorFactory extends s2.m_2 implements r2.a_2 {

    public static final PickerExecutorFactory INSTANCE = new PickerExecutorFactory();

    PickerExecutorFactory() {
        super(0);
    }

    @Override
    public final Executor invoke() {
        return IconPackPlugin.getPickerExecutor();
    }
}
