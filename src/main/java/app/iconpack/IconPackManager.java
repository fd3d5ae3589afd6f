/*
 * Serves icon bytes and drawable lists from packs supplied by the catalog, keeping loaded packs in
 * memory and drawable bytes in an on-disk AppCache. Each public call goes through resolvePack,
 * which runs refreshPacks once to trim the disk cache to installed packs, then asks the catalog
 * for the pack's current version. A pack is loaded only when its version changes, and concurrent
 * callers share one FutureTask. Catalog, cache and pack failures are logged and become null, an
 * empty list, or a LoadedPack with no pack and an empty filter.
 */
package app.iconpack;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class IconPackManager {

    private static final String TAG = "LumenboxIconPack";

    public static final Companion Companion = new Companion();

    private final IconPackCatalog catalog;

    /**
     * Disk store for drawable bytes keyed by pack id and drawable name; loadPack stamps it with
     * the pack version and refreshPacks trims it.
     */
    private final AppCache cache;

    /**
     * Size limit handed to retainOnly; the create path receives 52428800 through the defaults
     * constructor.
     */
    private final long maxCacheBytes;

    // Geladene Packs mit der Version, unter der sie geladen wurden.
    private final ConcurrentHashMap packCache = new ConcurrentHashMap();

    // Laufende Ladevorgänge je "packId@version", damit gleichzeitige Aufrufe nur einmal laden.
    private final ConcurrentHashMap loadTasks = new ConcurrentHashMap();

    /**
     * Set before the trimming work starts, so a failed or null listing is never retried for this
     * manager.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    public IconPackManager(IconPackCatalog catalog, AppCache cache, long maxCacheBytes) {
        this.catalog = catalog;
        this.cache = cache;
        this.maxCacheBytes = maxCacheBytes;
    }

    public IconPackManager(IconPackCatalog catalog, AppCache cache, long maxCacheBytes, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 4 of the mask replaces maxCacheBytes with 52428800; create passes 4, so that value is
        // used.
        this(catalog, cache, (defaultsMask & 4) != 0 ? 52428800L : maxCacheBytes);
    }

    /**
     * A missing or failing pack still yields a LoadedPack carrying the version, so resolvePack
     * caches the miss until the catalog reports another version.
     */
    private LoadedPack loadPack(String packId, long version) {
        IconPack pack;
        try {
            pack = catalog.getIconPack(packId);
        } catch (Throwable t) {
            Log.w(TAG, "Pack " + packId + " nicht ladbar: " + t.getMessage());
            pack = null;
        }
        if (pack == null) {
            return new LoadedPack(null, AppFilterMap.Companion.getEmpty(), version);
        }
        try {
            // A failure here is only logged; filter loading continues regardless.
            cache.ensureVersion(packId, version);
        } catch (Throwable t) {
            Log.w(TAG, "Cache von " + packId + " nicht vorbereitbar: " + t.getMessage());
        }
        AppFilterMap filter;
        try {
            filter = pack.getFilter();
        } catch (Throwable t) {
            Log.w(TAG, "Mapping von " + packId + " nicht ladbar: " + t.getMessage());
            filter = AppFilterMap.Companion.getEmpty();
        }
        return new LoadedPack(pack, filter, version);
    }

    /**
     * Returns null on failure rather than an empty list, so refreshPacks can skip trimming instead
     * of discarding every cached pack.
     */
    private List listPacks() {
        try {
            return catalog.listPacks();
        } catch (Throwable t) {
            Log.w(TAG, "Pack-Suche fehlgeschlagen: " + t.getMessage());
            return null;
        }
    }

    /**
     * Kandidaten für ein App-Paket; ein Fehler ergibt eine leere Liste.
     */
    private List listCandidates(String packageName) {
        try {
            return catalog.listLauncherActivities(packageName);
        } catch (Exception ignored) {
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Target of the FutureTask lambda; resolvePack only passes a non-null version, which is
     * unboxed to long here.
     */
    private static LoadedPack loadPackTask(IconPackManager manager, String packId, Long version) {
        return manager.loadPack(packId, version);
    }

    // Beim ersten Zugriff wird der Cache auf die installierten Packs beschränkt.
    private void refreshPacks() {
        // Only the first caller across all threads does the trimming; concurrent callers return at
        // once without waiting for it to finish.
        if (!initialized.compareAndSet(false, true)) {
            return;
        }
        try {
            List packs = listPacks();
            if (packs == null) {
                return;
            }
            // The built-in pack id is always kept, whether or not the catalog lists it.
            List live = CollectionsKt.listOf("builtin:telterex");
            Collection packIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(packs, 10));
            for (PackInfo pack : (Iterable<PackInfo>) packs) {
                packIds.add(pack.getPackId());
            }
            cache.retainOnly(CollectionsKt.plus(live, packIds), maxCacheBytes);
        } catch (Throwable t) {
            Log.w(TAG, "Cache-Pflege fehlgeschlagen: " + t.getMessage());
        }
    }

    /**
     * Bytes eines benannten Drawables, zuerst aus dem Cache, sonst aus dem Pack.
     */
    private byte[] readDrawable(LoadedPack loaded, String drawable) {
        IconPack pack = loaded.getPack();
        if (pack == null) {
            return null;
        }
        // The name is checked before both the cache read and the pack load, so a rejected name
        // reaches neither.
        if (AppCache.CacheNames.sanitizeName(drawable) == null) {
            return null;
        }
        byte[] cached = cache.readIcon(pack.getId(), drawable);
        if (cached != null) {
            return cached;
        }
        byte[] bytes;
        try {
            bytes = pack.loadIcon(drawable);
        } catch (Throwable t) {
            Log.w(TAG, "Drawable " + drawable + " aus " + pack.getId() + " nicht lesbar: " + t.getMessage());
            bytes = null;
        }
        // Only non-empty bytes are written to the cache; an empty array or a load failure returns
        // null and leaves nothing behind, so the next call tries the pack again.
        if (bytes != null && bytes.length != 0) {
            cache.writeIcon(pack.getId(), drawable, bytes);
            return bytes;
        }
        return null;
    }

    /**
     * Returns null when the catalog has no current version for packId; otherwise behaves as
     * readDrawable.
     */
    public final byte[] getDrawable(String packId, String name) {
        LoadedPack loaded = resolvePack(packId);
        if (loaded == null) {
            return null;
        }
        return readDrawable(loaded, name);
    }

    public final List listDrawables(String packId) {
        LoadedPack loaded = resolvePack(packId);
        if (loaded == null) {
            return CollectionsKt.emptyList();
        }
        IconPack pack = loaded.getPack();
        if (pack == null) {
            return CollectionsKt.emptyList();
        }
        try {
            // The pack receives the loaded filter together with the request.
            return pack.listIcons(loaded.getFilter());
        } catch (Throwable t) {
            Log.w(TAG, "Drawables von " + packId + " nicht listbar: " + t.getMessage());
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Liefert das Pack in seiner aktuellen Version; jede Version wird nur einmal geladen.
     */
    private LoadedPack resolvePack(String packId) {
        refreshPacks();
        Long version = null;
        try {
            // A failing version lookup is treated the same as an uninstalled pack.
            version = catalog.getPackVersion(packId);
        } catch (Throwable ignored) {
        }
        if (version == null) {
            // Drops the stale entry so an uninstalled pack stops being served; public callers turn
            // this null into null or an empty list.
            packCache.remove(packId);
            return null;
        }
        LoadedPack cached = (LoadedPack) packCache.get(packId);
        // Example: if the entry holds version 3 and the catalog now reports 4, the cache misses
        // and a load keyed "id@4" starts.
        if (cached != null && cached.getVersion() == version.longValue()) {
            return cached;
        }
        String taskKey = packId + "@" + version;
        final Long taskVersion = version;
        FutureTask task = new FutureTask<>(() -> loadPackTask(this, packId, taskVersion));
        // The first thread to register a key runs the load itself; later threads with the same key
        // block in get on the registered task.
        FutureTask previous = (FutureTask) loadTasks.putIfAbsent(taskKey, task);
        LoadedPack loaded;
        try {
            if (previous == null) {
                task.run();
            }
            // Any exception from get, including interruption, falls through to an empty LoadedPack
            // for this version.
            loaded = (LoadedPack) (previous != null ? previous : task).get();
        } catch (Throwable ignored) {
            loaded = new LoadedPack(null, AppFilterMap.Companion.getEmpty(), version);
        } finally {
            // Only the thread that registered the task removes it, and only after completion, so a
            // waiter never finds its task missing.
            if (previous == null) {
                loadTasks.remove(taskKey);
            }
        }
        // Every outcome, including the empty fallback, is cached under packId, so a failed load is
        // retried only after the version changes.
        packCache.put(packId, loaded);
        return loaded;
    }

    public final byte[] getIcon(String packId, String packageName, String activityName) {
        if (StringsKt.isBlank(packageName)) {
            return null;
        }
        LoadedPack loaded = resolvePack(packId);
        if (loaded == null) {
            return null;
        }
        // An explicit non-blank activity is the sole candidate. Otherwise launcher activities are
        // fetched only when the filter knows the package; if not, findDrawable gets an empty list.
        // For example, an activityName of "" counts as blank and takes the second path.
        List candidates = activityName != null && !StringsKt.isBlank(activityName)
                ? CollectionsKt.listOf(activityName)
                : loaded.getFilter().hasPackage(packageName)
                        ? listCandidates(packageName)
                        : CollectionsKt.emptyList();
        String bestDrawable = loaded.getFilter().findDrawable(packageName, candidates);
        if (bestDrawable == null) {
            return null;
        }
        return readDrawable(loaded, bestDrawable);
    }

    /**
     * Eingebautes Pack zuerst, danach die installierten Packs ohne das eingebaute.
     */
    public final List listIconPacks() {
        refreshPacks();
        List external = listPacks();
        Iterable packs = external == null ? CollectionsKt.emptyList() : external;
        // The built-in entry comes from its own class, not from the catalog, so it is listed even
        // when listPacks fails.
        List builtin = CollectionsKt.listOf(TelteRexIconPack.Companion.getInfo());
        Collection others = new ArrayList<>();
        for (Object pack : packs) {
            // Removes any catalog copy of the built-in id so that pack appears exactly once and
            // first.
            if (!"builtin:telterex".equals(((PackInfo) pack).getPackId())) {
                others.add(pack);
            }
        }
        return CollectionsKt.plus(builtin, others);
    }

    public static final class Companion {

        /**
         * Passing 0L with mask 4 makes the defaults constructor substitute its cache limit; the
         * disk cache lives in an iconpack folder under the app cache directory.
         */
        public final IconPackManager create(Context context) {
            return new IconPackManager(
                    new IconPackProvider(context, null, 2, null),
                    new AppCache(new File(context.getCacheDir(), "iconpack")),
                    0L,
                    4,
                    null);
        }

        private Companion() {
        }
    }

    /**
     * Immutable per-version snapshot; a null pack marks a pack that was absent or failed to load,
     * and every construction here passes either the pack's filter or the empty map.
     */
    private static final class LoadedPack {

        private final IconPack pack;

        private final AppFilterMap filter;

        private final long version;

        public LoadedPack(IconPack pack, AppFilterMap filter, long version) {
            this.pack = pack;
            this.filter = filter;
            this.version = version;
        }

        public final AppFilterMap getFilter() {
            return filter;
        }

        public final IconPack getPack() {
            return pack;
        }

        public final long getVersion() {
            return version;
        }
    }
}
