// Stand-in for the Flutter embedding (the host program that loads this plug-in), not Flutter's code:
// Flutter packs the app's assets under flutter_assets in the Android assets.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    public String getLookupKeyForAsset(String asset) {
        return "flutter_assets/" + asset;
    }
}
