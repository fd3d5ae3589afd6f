package app.iconpack;

import android.content.Context;
import android.content.res.Resources;

import s2.l_2;

/**
 * Lazily supplies the Resources of the package whose id is the pack's id.
 */
final class PackageResourcesLoader extends s2.m_2 implements r2.a_2 {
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
            l_2.d(resources, "getResourcesForApplication(...)");
            return resources;
        } catch (Throwable thrown) {
            // Lets the checked NameNotFoundException escape invoke() unchanged, so callers see the
            // original exception type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
