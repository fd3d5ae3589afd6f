package app.iconpack;

import android.os.Handler;
import android.os.Looper;

final class MainHandlerFactory extends s2.m_2 implements r2.a_2 {

    public static final MainHandlerFactory INSTANCE = new MainHandlerFactory();

    MainHandlerFactory() {
        super(0);
    }

    @Override
    public final Handler invoke() {
        return new Handler(Looper.getMainLooper());
    }
}
