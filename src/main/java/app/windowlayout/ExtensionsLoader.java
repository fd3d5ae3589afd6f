/*
 * A zero-argument function that tries to build a window-layout backend from the device's window
 * extensions, returning it or null when they are absent or loading fails.
 * WindowLayoutTrackerFactory.Companion calls it through a lazy holder, so the probe runs once, and
 * a null result makes createTracker use the sidecar backend instead.
 */
package app.windowlayout;

import android.util.Log;

import androidx.window.extensions.layout.WindowLayoutComponent;
import androidx.window.core.ConsumerAdapter;
import androidx.window.layout.adapter.WindowBackend;
import androidx.window.layout.adapter.extensions.ExtensionWindowBackend;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ExtensionsLoader extends Lambda implements Function0 {
    public static final ExtensionsLoader INSTANCE = new ExtensionsLoader();

    ExtensionsLoader() {
        super(0);
    }

    @Override
    public final WindowBackend invoke() {
        WindowBackend extensions;
        extensions = null;
        androidx.window.layout.SafeWindowLayoutComponentProvider windowExtensionsFactory = null;
        try {
            // The tracker factory's class loader is used both to find the extension component and
            // to adapt its consumer callbacks; with no loader the result stays null.
            ClassLoader classLoader = WindowLayoutTrackerFactory.class.getClassLoader();
            if (classLoader != null) {
                ConsumerAdapter classLoaderFactory = new ConsumerAdapter(classLoader);
                windowExtensionsFactory = new androidx.window.layout.SafeWindowLayoutComponentProvider(classLoader, classLoaderFactory);
            }
            if (windowExtensionsFactory != null) {
                WindowLayoutComponent component = windowExtensionsFactory.getWindowLayoutComponent();
                if (component != null) {
                    ExtensionWindowBackend.Companion backendCompanion = ExtensionWindowBackend.Companion;
                    Intrinsics.checkNotNullExpressionValue(classLoader, "loader");
                    extensions = backendCompanion.newInstance(component, new ConsumerAdapter(classLoader));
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
