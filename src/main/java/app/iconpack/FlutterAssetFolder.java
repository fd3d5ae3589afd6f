/*
 * Supplies the asset folder of the bundled icon pack as a no-argument function, asking the Flutter
 * loader to map the Flutter asset path to its Android asset key. Any throwable, such as when
 * Flutter is not initialised, leaves the fixed fallback path in place.
 */
package app.iconpack;

import io.flutter.FlutterInjector;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Ermittelt über den Flutter-Loader den Asset-Schlüssel des gebündelten
 * Icon-Paket-Ordners; gelingt das nicht, gilt der Standardpfad.
 */
final class FlutterAssetFolder extends Lambda<String> implements Function0<String> {
    public static final FlutterAssetFolder INSTANCE = new FlutterAssetFolder();
    private static final String fallback = "flutter_assets/assets/telterex/iconpack";
    FlutterAssetFolder() {
        super(0);
    }

    @Override
    public final String invoke() {
        String value = FlutterAssetFolder.fallback;
        try {
            value = FlutterInjector.instance().flutterLoader().getLookupKeyForAsset("assets/telterex/iconpack");
        } catch (Throwable th) {
            // Standardpfad beibehalten
        }
        Intrinsics.checkNotNull(value);
        return value;
    }
}
