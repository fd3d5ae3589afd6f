/*
 * Registers every native channel this app exposes on one Flutter BinaryMessenger. The icon pack,
 * launcher, updater and premium handlers each register themselves, and a network-status
 * EventChannel gets a stream handler. All of them receive the application context, or the given
 * context when getApplicationContext returns null.
 */
package app.channels;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import app.iconpack.IconPackPlugin;

import launcher.LauncherChannelHandler;

import app.premium.PremiumChannelHandler;
import app.network.NetworkStatusStreamHandler;

import app.updater.UpdaterChannel;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelRegistrar {
    public static final ChannelRegistrar INSTANCE = new ChannelRegistrar();

    private ChannelRegistrar() {
    }

    public final void registerWith(BinaryMessenger messenger, Context context) {
        Intrinsics.checkNotNullParameter(messenger, "messenger");
        Intrinsics.checkNotNullParameter(context, "context");
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            context = appContext;
        }
        new IconPackPlugin(context).register(messenger);
        // The 510 is a default-argument mask with bits 1 to 8 set, so all eight arguments after
        // the context take their default values and the null placeholders are ignored.
        new LauncherChannelHandler(context, null, null, null, null, null, null, null, null, 510, null).registerChannel(messenger);
        // Here 126 has bits 1 to 6 set, marking the six arguments after the context as defaulted.
        new UpdaterChannel(context, null, null, null, null, null, null, 126, null).registerChannels(messenger);
        new PremiumChannelHandler(context).register(messenger);
        new EventChannel(messenger, "de.telterex.tv/network").setStreamHandler(new NetworkStatusStreamHandler(context));
    }
}
