/*
 * Reads files of the bundled icon pack from the app's Android assets, resolving each relative path
 * against one folder key that FlutterAssetFolder computes on first use. openStream opens a single
 * asset for reading, and listEntries returns the entry names of a directory under that folder.
 */
package app.iconpack;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AssetIconSource implements IconPackSource {
    private final Context context;
    /**
     * Computed lazily, so the Flutter loader is asked only when an asset is first opened or
     * listed; the value is then reused.
     */
    private final Lazy packDir;

    public AssetIconSource(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.packDir = LazyKt.lazy(FlutterAssetFolder.INSTANCE);
    }

    private final String getPackDir() {
        return (String) this.packDir.getValue();
    }

    @Override
    public InputStream openStream(String relativePath) throws IOException {
        Intrinsics.checkNotNullParameter(relativePath, "relativePath");
        InputStream open = this.context.getAssets().open(getPackDir() + "/" + relativePath);
        Intrinsics.checkNotNullExpressionValue(open, "open(...)");
        return open;
    }

    @Override
    public List listEntries(String relativeDir) throws IOException {
        Intrinsics.checkNotNullParameter(relativeDir, "relativeDir");
        String[] list = this.context.getAssets().list(getPackDir() + "/" + relativeDir);
        // A null listing becomes an empty list, so callers can iterate the result without a null
        // check.
        if (list != null) {
            List listE = ArraysKt.toList(list);
            if (listE != null) {
                return listE;
            }
        }
        return CollectionsKt.emptyList();
    }
}
