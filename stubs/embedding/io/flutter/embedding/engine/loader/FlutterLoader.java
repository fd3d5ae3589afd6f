// Stand-in for the Flutter embedding's io.flutter.embedding.engine.loader.FlutterLoader (not served
// by any registry). A Flutter build packs its assets under flutter_assets/ in the APK's assets.
package io.flutter.embedding.engine.loader;

public final class FlutterLoader {
    public String getLookupKeyForAsset(String asset) {
        return "flutter_assets/" + asset;
    }
}
