/*
 * Exposes an installed package's icon resources as an IconPack, reading them through that
 * package's Resources, which are loaded on first use. Icon names come from the pack's drawable
 * list (res/xml/drawable or assets/drawable.xml) merged with the drawables named by its app
 * filter, and only names that resolve to a drawable or mipmap resource are listed. loadIcon
 * resolves a name to a resource id and returns PNG bytes, decoding raw image files directly and
 * otherwise rendering the Drawable. Drawable-list XML is read through XmlSafeReader's checks, and
 * most read failures end in an empty list, an empty filter or null instead of an exception.
 */
package app.iconpack;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class ResourceIconPack implements IconPack {

    private static final Sentinel COMPANION = new Sentinel(null);
    /**
     * Lowercase suffixes of resource file paths that loadIconBytes decodes as bitmaps; a path with
     * any other suffix is left to Drawable rendering in loadIcon.
     */
    private static final List IMAGE_EXTENSIONS = CollectionsKt.listOf(
            new String[]{".png", ".jpg", ".jpeg", ".webp"});
    private final String packageId;
    private final String packageLabel;
    /**
     * Holds the pack's Resources from PackageResourcesLoader; PUBLICATION mode lets concurrent
     * first callers each run the loader with a single result kept, and a loader that throws leaves
     * the value uninitialized, so the next access tries again.
     */
    private final Lazy lazyResources;

    public ResourceIconPack(Context context, String id, String label) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(label, "label");
        this.packageId = id;
        this.packageLabel = label;
        this.lazyResources = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION,
                new PackageResourcesLoader(context, this));
    }

    /**
     * Every call goes through the lazy holder, so any call may be the first and throw the loader's
     * exception, such as for a package that is not installed.
     */
    private final Resources getResources() {
        return (Resources) this.lazyResources.getValue();
    }

    // Prefers res/xml/drawable of the pack, falls back to assets/drawable.xml; any failure yields an empty list.
    private final List readDrawableList() {
        try {
            // An id of 0 means the pack has no res/xml/drawable, which is what sends the lookup to
            // the assets file; if the XML resource exists but parsing throws, the outer catch
            // returns an empty list and the assets file is not tried.
            int resId = this.getResources().getIdentifier("drawable", "xml", this.getId());
            if (resId != 0) {
                XmlResourceParser parser = this.getResources().getXml(resId);
                Intrinsics.checkNotNullExpressionValue(parser, "getXml(...)");
                try {
                    return this.parseDrawableItems(parser);
                } finally {
                    parser.close();
                }
            }

            // AssetManager.open throws when drawable.xml is absent, which the outer catch turns
            // into an empty list.
            InputStream stream = this.getResources().getAssets().open("drawable.xml");
            List items;
            try {
                Intrinsics.checkNotNull(stream);
                // Raw asset XML goes through openParser's size cap, charset detection and DOCTYPE
                // check before the item pass.
                items = this.parseDrawableItems(XmlSafeReader.INSTANCE.openParser(stream));
            } catch (Throwable thrown) {
                CloseableKt.closeFinally(stream, thrown);
                throw thrown;
            }
            CloseableKt.closeFinally(stream, null);
            return items;
        } catch (Exception e) {
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Parses the pack's compiled res/xml/<resName> into an AppFilterMap, returning the shared
     * empty map when the resource is missing; any Exception, including an unknown package, is
     * logged and also yields the empty map.
     */
    private final AppFilterMap readAppFilter(final String resName) {
        AppFilterMap result;
        try {
            int resId = this.getResources().getIdentifier(resName, "xml", this.getId());
            if (resId == 0) {
                return AppFilterMap.Companion.getEmpty();
            }

            XmlResourceParser parser = this.getResources().getXml(resId);
            Intrinsics.checkNotNullExpressionValue(parser, "getXml(...)");

            try {
                // Maps a resource id to its entry name, or null if it cannot be resolved.
                final class NameLookup extends Lambda implements Function1 {
                    NameLookup() {
                        super(1);
                    }

                    public final String invoke(int id) {
                        Object outcome;
                        try {
                            // Any Throwable from the lookup is captured as a Result failure
                            // instead of propagating, so a bad id gives null rather than aborting
                            // the parse from inside this callback.
                            outcome = ResourceIconPack.resourcesOf(ResourceIconPack.this).getResourceEntryName(id);
                        } catch (Throwable thrown) {
                            outcome = ResultKt.createFailure(thrown);
                        }
                        return (String) ((outcome instanceof Result.Failure) ? null : outcome);
                    }

                    @Override
                    public Object invoke(Object o) {
                        // Bridge for the generic Function1 interface: unboxes the Number argument
                        // and delegates to the int overload.
                        return this.invoke(((Number) o).intValue());
                    }
                }

                result = AppFilterParser.INSTANCE.parseAppFilter(parser, new NameLookup());
            } finally {
                parser.close();
            }
        } catch (Exception e) {
            Log.w("TelteRexIconPack", "res/xml/" + resName + " aus " + this.getId() + " nicht lesbar: " + e.getMessage());
            result = AppFilterMap.Companion.getEmpty();
        }
        return result;
    }

    /**
     * Returns PNG bytes only when the resource's resolved file path ends in a known image suffix;
     * for anything else, such as an XML drawable, it returns null so loadIcon renders the Drawable
     * instead. Example: a path ending in .PNG lowercases to .png and is decoded, one ending in
     * .xml falls through to null.
     */
    private final byte[] loadIconBytes(final int resId) throws IOException {
        final TypedValue tv = new TypedValue();
        // Passing true resolves references, so tv.string holds the path of the final file even
        // when resId points at an alias.
        this.getResources().getValue(resId, tv, true);
        CharSequence value = tv.string;
        if (value != null) {
            String name = value.toString();
            if (name != null) {
                // Locale.ROOT keeps the suffix match independent of the device locale.
                String lower = name.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
                if (lower != null) {
                    List extensions = IMAGE_EXTENSIONS;
                    if (!(extensions instanceof Collection) || !extensions.isEmpty()) {
                        Iterator iterator = extensions.iterator();
                        // Advances until a suffix matches; running out of suffixes returns null.
                        do {
                            if (!iterator.hasNext()) {
                                return null;
                            }
                        } while (!StringsKt.endsWith(lower, (String) iterator.next(), false));

                        BitmapRenderer renderer = BitmapRenderer.INSTANCE;
                        // Opens the raw file with the same TypedValue, handing the renderer a
                        // function that opens a new stream on each call rather than one shared
                        // stream.
                        final class RawStreamOpener extends Lambda implements Function0 {
                            RawStreamOpener() {
                                super(0);
                            }

                            @Override
                            public final InputStream invoke() {
                                InputStream stream = ResourceIconPack.resourcesOf(ResourceIconPack.this).openRawResource(resId, tv);
                                Intrinsics.checkNotNullExpressionValue(stream, "openRawResource(...)");
                                return stream;
                            }
                        }
                        Bitmap bitmap = BitmapRenderer.decodeScaled$default(renderer, new RawStreamOpener(), 0, 2, null);
                        // A null bitmap makes this method return null, which in loadIcon leads to
                        // the Drawable rendering path as well.
                        if (bitmap == null) {
                            return null;
                        }

                        // Recycling in finally releases the bitmap's pixel memory whether or not
                        // PNG encoding succeeds.
                        try {
                            return renderer.toPngBytes(bitmap);
                        } finally {
                            bitmap.recycle();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Collects the trimmed drawable attribute of every item start tag, in document order with
     * duplicates kept; attributes that are missing, longer than 256 characters or blank are
     * skipped. Fresh limiters per call cap one document at 100000 start tags and 20000 item tags,
     * throwing XmlSecurityException past either.
     */
    private final List parseDrawableItems(final XmlPullParser parser) throws IOException, XmlPullParserException, XmlSafeReader.XmlSecurityException {
        ArrayList out = new ArrayList();
        XmlSafeReader.EntryLimiter entryLimiter = new XmlSafeReader.EntryLimiter();
        XmlSafeReader.TagLimiter tagLimiter = new XmlSafeReader.TagLimiter();

        // nextEventChecked throws on a DOCDECL token.
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = XmlSafeReader.INSTANCE.nextEventChecked(parser)) {
            if (eventType == XmlPullParser.START_TAG) {
                tagLimiter.countTag();
            }

            if (eventType == XmlPullParser.START_TAG && Intrinsics.areEqual(parser.getName(), "item")) {
                // Items are counted before their attribute is checked, so items without a usable
                // drawable still use up the entry limit.
                entryLimiter.countEntry();
                String value = XmlSafeReader.INSTANCE.getAttributeValueLimited(parser, "drawable");
                if (value != null) {
                    String trimmed = StringsKt.trim(value).toString();
                    if (trimmed.length() > 0) {
                        out.add(trimmed);
                    }
                }
            }
        }

        return out;
    }

    @Override
    public List listIcons(AppFilterMap filter) {
        Intrinsics.checkNotNullParameter(filter, "filter");
        LinkedHashSet candidates = new LinkedHashSet();
        candidates.addAll(this.readDrawableList());
        candidates.addAll(filter.getDrawables());
        Collection destination = new ArrayList();
        Iterator iterator = candidates.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();
            String drawableName = (String) element;
            // Applying the same sanitizeName and resource checks as loadIcon means every listed
            // name is one that loadIcon also accepts.
            if (AppCache.CacheNames.sanitizeName(drawableName) != null && this.resolveResourceId(drawableName) != 0) {
                destination.add(element);
            }
        }

        return CollectionsKt.toList(destination);
    }

    @Override
    public byte[] loadIcon(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        if (AppCache.CacheNames.sanitizeName(name) == null) {
            return null;
        } else {
            int resId = this.resolveResourceId(name);
            if (resId == 0) {
                return null;
            } else {
                try {
                    byte[] bytes = this.loadIconBytes(resId);
                    if (bytes == null) {
                        // xxhdpi, so density-specific drawables pick their high-resolution
                        // variant before rendering.
                        Drawable drawable = this.getResources().getDrawableForDensity(resId, DisplayMetrics.DENSITY_XXHIGH, null);
                        return drawable != null
                                ? BitmapRenderer.drawToPng$default(BitmapRenderer.INSTANCE, drawable, 0, 2, null)
                                : null;
                    } else {
                        return bytes;
                    }
                } catch (Exception e) {
                    // Resource, decode and render failures are logged and end in null;
                    // OutOfMemoryError is caught separately because it is not an Exception.
                    Log.w("TelteRexIconPack", "Drawable " + name + " aus " + this.getId() + " nicht ladbar: " + e.getMessage());
                } catch (OutOfMemoryError e) {
                    Log.w("TelteRexIconPack", "Drawable " + name + " aus " + this.getId() + " zu gro\u00df: " + e.getMessage());
                }

                return null;
            }
        }
    }

    @Override
    public AppFilterMap getFilter() {
        AppFilterMap fromXml = this.readAppFilter("appfilter");
        if (!fromXml.isEmpty()) {
            return fromXml;
        } else {
            try {
                InputStream stream = this.getResources().getAssets().open("appfilter.xml");
                AppFilterMap parsed;
                try {
                    Intrinsics.checkNotNull(stream);
                    parsed = AppFilterParser.INSTANCE.readAppFilter(stream);
                } catch (Throwable thrown) {
                    CloseableKt.closeFinally(stream, thrown);
                    throw thrown;
                }
                CloseableKt.closeFinally(stream, null);
                return parsed;
            } catch (Exception e) {
                return AppFilterMap.Companion.getEmpty();
            }
        }
    }

    @Override
    public String getId() {
        return this.packageId;
    }

    /**
     * Looks the name up as a drawable first and as a mipmap only when that gives 0; a result of 0
     * means neither type defines it.
     */
    private final int resolveResourceId(String drawableName) {
        int resId = this.getResources().getIdentifier(drawableName, "drawable", this.getId());
        return resId == 0 ? this.getResources().getIdentifier(drawableName, "mipmap", this.getId()) : resId;
    }

    /**
     * Static access to the lazy Resources for the local classes NameLookup and RawStreamOpener;
     * calling it can trigger the first load.
     */
    public static final Resources resourcesOf(ResourceIconPack pack) {
        return pack.getResources();
    }

    private static final class Sentinel {
        public Sentinel(DefaultConstructorMarker marker) {
            this();
        }

        private Sentinel() {
        }
    }
}
