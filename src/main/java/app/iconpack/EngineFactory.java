package app.iconpack;

import android.content.Context;

/** Erzeugt den Icon-Pack-Dienst beim ersten Zugriff. */
final class EngineFactory extends s2.m_2 implements r2.a_2 {

    private final Context context;

    EngineFactory(Context context) {
        // Arity 0 for the no-argument invoke.
        super(0);
        this.context = context;
    }

    @Override
    public final IconPackManager invoke() {
        return IconPackManager.Companion.create(context);
    }
}
