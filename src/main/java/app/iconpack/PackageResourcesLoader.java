/*
 * Lazy initializer for ResourceIconPack that asks the PackageManager for the Resources of the
 * package named by the pack's id. Any throwable, including the checked NameNotFoundException for a
 * package that is not installed, is rethrown unchanged without a throws clause, so whoever reads
 * the lazy value sees it directly.
 */
package app.iconpack;

import android.content.Context;
import android.content.res.Resources;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PackageResourcesLoader extends Lambda implements Function0 {
    final Context context;
    final ResourceIconPack pack;

    PackageResourcesLoader(Context context, ResourceIconPack pack) {
        super(0);
        this.context = context;
        this.pack = pack;
    }

    @Override
    public final Resources invoke() {
        try {
            Resources resources = this.context.getPackageManager().getResourcesForApplication(this.pack.getId());
            Intrinsics.checkNotNullExpressionValue(resources, "getResourcesForApplication(...)");
            return resources;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw only tells the compiler that invoke ends here.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
