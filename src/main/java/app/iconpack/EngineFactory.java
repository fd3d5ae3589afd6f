/*
 * Builds the plugin's IconPackManager from the captured Context through Companion.create when its
 * lazy is first read, so construction happens on a worker thread.
 */
package app.iconpack;

import android.content.Context;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Erzeugt den Icon-Pack-Dienst beim ersten Zugriff. */
final class EngineFactory extends Lambda implements Function0 {

    private final Context context;

    EngineFactory(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public final IconPackManager invoke() {
        return IconPackManager.Companion.create(context);
    }
}
