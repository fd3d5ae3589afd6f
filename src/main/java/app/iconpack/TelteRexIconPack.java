/*
 * Serves the built-in icon pack from an IconPackSource. Icon names come from the drawable folder,
 * icon bytes from drawable/<name>.png, and the app mapping from appfilter.xml, which
 * AppFilterParser parses. Names are checked with AppCache.CacheNames.sanitizeName both when
 * listing and when loading, so only names that are valid as cache file names pass. Failures are
 * absorbed: listing returns an empty list, loading returns null, and the filter falls back to the
 * empty mapping. Companion exposes the fixed PackInfo for this pack.
 */
package app.iconpack;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Das eingebaute Icon-Paket. Seine Bilder und seine appfilter.xml kommen aus
 * der übergebenen Asset-Quelle.
 */
public final class TelteRexIconPack implements IconPack {

    public static final Companion Companion = new Companion();
    /**
     * Its ID and label repeat the packId and label fields below, so both must change together.
     */
    private static final PackInfo INFO = new PackInfo("builtin:telterex", "TelteRex");

    private final IconPackSource assets;
    private final String packId = "builtin:telterex";
    private final String label = "TelteRex";

    public TelteRexIconPack(@NotNull IconPackSource assets) {
        this.assets = assets;
    }

    @NotNull
    @Override
    public String getId() {
        return packId;
    }

    // ------------------------------------------------------------------
    //  IconPack-Implementierung
    // ------------------------------------------------------------------

    /**
     * Listet die gültigen eingebauten Drawables ohne Endung, alphabetisch
     * sortiert und ohne Duplikate. Schlägt das Auflisten fehl, ist die Liste
     * leer.
     */
    @NotNull
    @Override
    public List<String> listIcons(@NotNull AppFilterMap filter) {
        try {
            List<String> entries = assets.listEntries("drawable");
            List<String> names = new ArrayList<>();
            for (String entry : entries) {
                // Only .png entries count, and the suffix is cut off so the names match the path
                // that loadIcon builds again.
                if (entry.endsWith(".png")) {
                    names.add(entry.substring(0, entry.length() - ".png".length()));
                }
            }
            // The set drops duplicate names, and the later sort restores a stable alphabetical
            // order.
            Set<String> validNames = new HashSet<>();
            for (String name : names) {
                if (AppCache.CacheNames.sanitizeName(name) != null) {
                    validNames.add(name);
                }
            }
            List<String> list = new ArrayList<>(validNames);
            Collections.sort(list);
            return list;
        } catch (Exception error) {
            android.util.Log.w("TelteRexIconPack", "Eingebaute Drawables nicht listbar: " + error.getMessage());
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Lädt die PNG-Bytes eines eingebauten Drawables. Ungültige Namen und
     * Lesefehler liefern null.
     */
    @Nullable
    @Override
    public byte[] loadIcon(@NotNull String name) {
        // Names are checked before the path is built, so only letters, digits, '_', '.' and '-'
        // without '..' can reach the asset path.
        if (AppCache.CacheNames.sanitizeName(name) == null) {
            return null;
        }
        try {
            InputStream stream = assets.openStream("drawable/" + name + ".png");
            try {
                return ByteStreamsKt.readBytes(stream);
            } finally {
                stream.close();
            }
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Liest das mitgelieferte appfilter.xml. Fehlt die Datei oder ist sie
     * nicht lesbar, wird ein leeres Mapping geliefert.
     */
    @NotNull
    @Override
    public AppFilterMap getFilter() {
        try {
            InputStream stream = assets.openStream("appfilter.xml");
            try {
                return AppFilterParser.INSTANCE.readAppFilter(stream);
            } finally {
                stream.close();
            }
        } catch (Exception error) {
            android.util.Log.w("TelteRexIconPack", "Eingebautes appfilter.xml nicht lesbar: " + error.getMessage());
            return AppFilterMap.Companion.getEmpty();
        }
    }

    // ------------------------------------------------------------------
    //  Eingebaute Paket-Beschreibung
    // ------------------------------------------------------------------

    public static final class Companion {
        private Companion() {}

        @NotNull
        public final PackInfo getInfo() {
            return INFO;
        }
    }
}
