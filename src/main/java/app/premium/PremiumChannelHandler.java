/*
 * Answers Flutter method-channel calls on one named channel. register attaches this handler to the
 * given messenger, and each incoming call is then routed by its method name. Only ping is handled,
 * replying with the string ok. Any other method name is reported as not implemented, which the
 * Dart caller sees as a MissingPluginException.
 */
package app.premium;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PremiumChannelHandler implements MethodChannel.MethodCallHandler {
    
    /**
     * Holds no state or members beyond its constructors.
     */
    public static final Companion Companion = new Companion(null);
    
    private final Context context;
    
    public PremiumChannelHandler(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }
    
    public final void register(BinaryMessenger messenger) {
        Intrinsics.checkNotNullParameter(messenger, "messenger");
        // The channel name must match the Dart side exactly. The channel object is not kept, since
        // the messenger holds the handler.
        new MethodChannel(messenger, "de.telterex.tv/premium").setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        // areEqual compares without throwing on null, so a null method name also falls to
        // notImplemented.
        if (Intrinsics.areEqual(call.method, "ping")) {
            result.success("ok");
        } else {
            result.notImplemented();
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
