package app.windowlayout;

import android.util.Log;

import androidx.window.extensions.layout.WindowLayoutComponent;

/**
 * Zero-argument loader for window extensions; returns null rather than throwing when they are
 * unavailable.
 */
final class ExtensionsLoader extends s2.m_2 implements r2.a_2 {
    public static final ExtensionsLoader INSTANCE = new ExtensionsLoader();

    ExtensionsLoader() {
        super(0);
    }

    @Override
    public final a1.a_2 invoke() {
        a1.a_2 extensions;
        extensions = null;
        WindowExtensionsFactory windowExtensionsFactory = null;
        // Any failure, including missing classes at runtime, is caught so callers simply see null
        // and fall back.
        try {
            ClassLoader classLoader = WindowLayoutTrackerFactory.class.getClassLoader();
            // Without a class loader no factory is built and the result stays null.
            if (classLoader != null) {
                w0.d_2 classLoaderFactory = new w0.d_2(classLoader);
                windowExtensionsFactory = new WindowExtensionsFactory(classLoader, classLoaderFactory);
            }
            if (windowExtensionsFactory != null) {
                WindowLayoutComponent component = windowExtensionsFactory.getWindowLayoutComponent();
                // A device without a layout component yields null, not an error.
                if (component != null) {
                    b1.a_2.a_3 backendCompanion = b1.a_2.a;
                    s2.l_2.d(classLoader, "loader");
                    extensions = backendCompanion.a(component, new w0.d_2(classLoader));
                }
            }
        } catch (Throwable e) {
            if (WindowLayoutTrackerFactory.Companion.isDebug()) {
                Log.d(
                        WindowLayoutTrackerFactory.Companion.getTag(),
                        "Failed to load WindowExtensions"
                );
            }
        }
        return extensions;
    }
}
