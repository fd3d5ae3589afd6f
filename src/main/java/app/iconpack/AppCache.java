package app.iconpack;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dateisystem-Icon-Cache: legt je Paket einen eigenen Ordner (aus der
 * Paket-ID abgeleitet) an und verwaltet ihn größenbegrenzt.
 */
public final class AppCache {

    public static final CacheNames CacheNames = new CacheNames();
    /**
     * The first character excludes "." and "-", so names cannot start as hidden files or options;
     * length is 1 to 128.
     */
    private static final Regex SAFE_NAME_PATTERN = new Regex("[A-Za-z0-9_][A-Za-z0-9_.-]{0,127}");
    private static final Regex UNSAFE_CHARS = new Regex("[^A-Za-z0-9._-]");
    private static final String TMP_EXTENSION = ".tmp";
    private static final String EXTENSION = ".png";

    private final File cacheRoot;
    // Sperre für Aufräumen und Versionswechsel.
    private final Object lock = new Object();

    public AppCache(@NotNull File root) {
        this.cacheRoot = root;
    }

    // ------------------------------------------------------------------
    //  Lesezugriff
    // ------------------------------------------------------------------

    /**
     * Liest ein PNG aus dem Paket-Cache. Ist der Name ungültig, fehlt die
     * Datei oder ist sie 0 Bytes groß, wird null geliefert.
     */
    @Nullable
    public final byte[] readIcon(@NotNull String packId, @NotNull String name) {
        // Rejected names never reach the file system, so no path outside the pack folder is read.
        String safe = CacheNames.sanitizeName(name);
        if (safe == null) return null;
        File file = new File(packDir(packId), safe + EXTENSION);
        try {
            // Zero-byte files count as missing, so an interrupted write is not returned as an
            // icon.
            if (file.isFile() && file.length() > 0) {
                return FilesKt.readBytes(file);
            }
        } catch (Exception error) {
            android.util.Log.w("TelteRexIconPack", "Cache-Datei " + file.getName() + " nicht lesbar: " + error.getMessage());
        }
        return null;
    }

    // ------------------------------------------------------------------
    //  Schreibzugriff
    // ------------------------------------------------------------------

    /**
     * Schreibt die PNG-Bytes eines Icons über eine temporäre Datei in den
     * Paket-Cache.
     */
    public final void writeIcon(@NotNull String packId, @NotNull String name, @NotNull byte[] bytes) {
        String safe = CacheNames.sanitizeName(name);
        if (safe == null) return;
        File dir = packDir(packId);
        try {
            dir.mkdirs();
            // Writing to a .tmp file first and renaming means readers never see a half-written
            // PNG.
            File tmp = new File(dir, safe + EXTENSION + TMP_EXTENSION);
            FilesKt.writeBytes(tmp, bytes);
            File target = new File(dir, safe + EXTENSION);
            if (!tmp.renameTo(target)) {
                // Umbenennen gescheitert: Ziel entfernen und erneut versuchen.
                target.delete();
                if (!tmp.renameTo(target)) {
                    // Keine Änderung möglich: temporäre Datei entsorgen.
                    tmp.delete();
                }
            }
        } catch (Exception error) {
            android.util.Log.w("TelteRexIconPack", "Cache-Datei " + safe + EXTENSION + " nicht schreibbar: " + error.getMessage());
        }
    }

    /**
     * Löscht alle Einträge, die keine Ordner der Pakete aus [keepPackIds]
     * sind, und begrenzt die übrigen Ordner auf [maxBytes].
     */
    public final void retainOnly(@NotNull Collection<String> keepPackIds, long maxBytes) {
        // The lock keeps trimming and deletion from running at the same time as ensureVersion
        // resets a folder.
        synchronized (lock) {
            try {
                Set<String> keep = new HashSet<>();
                Iterator<String> packIdIterator = keepPackIds.iterator();
                while (packIdIterator.hasNext()) {
                    String packId = packIdIterator.next();
                    // IDs are mapped to folder names the same way packDir does, so kept packs
                    // match their folders.
                    keep.add(CacheNames.toFolderName(packId));
                }

                File[] existing = cacheRoot.listFiles();
                if (existing == null) return;
                for (File entry : existing) {
                    // Plain files and unknown folders in the root are deleted; the limit applies
                    // per pack folder, not in total.
                    if (keep.contains(entry.getName()) && entry.isDirectory()) {
                        trimToSize(entry, maxBytes);
                    } else {
                        FilesKt.deleteRecursively(entry);
                    }
                }
            } catch (Exception error) {
                android.util.Log.w("TelteRexIconPack", "Cache nicht aufräumbar: " + error.getMessage());
            }
        }
    }

    @NotNull
    public final File packDir(@NotNull String packId) {
        return new File(cacheRoot, CacheNames.toFolderName(packId));
    }

    // ------------------------------------------------------------------
    //  Paket-Version (löscht den Cache bei Änderung)
    // ------------------------------------------------------------------

    /**
     * Stellt sicher, dass der Paket-Ordner zur [version] passt. Weicht die
     * gespeicherte Version ab, wird der Ordner geleert und die neue Version
     * vermerkt.
     */
    public final void ensureVersion(@NotNull String packId, long version) {
        synchronized (this.lock) {
            File directory = packDir(packId);
            File marker = new File(directory, ".version");
            String currentVersion = null;
            try {
                if (marker.isFile()) {
                    // The marker is trimmed so trailing whitespace or a newline does not count as
                    // a version change.
                    currentVersion = StringsKt.trim(FilesKt.readText(marker, Charsets.UTF_8)).toString();
                }
            } catch (Exception e) {
                currentVersion = null;
            }
            // A missing or unreadable marker counts as a mismatch and also resets the folder.
            if (!Intrinsics.areEqual(currentVersion, String.valueOf(version))) {
                try {
                    if (directory.exists()) {
                        File[] children = directory.listFiles();
                        if (children != null) {
                            for (File file : children) {
                                FilesKt.deleteRecursively(file);
                            }
                        }
                    }
                    // mkdirs recreates the folder after deletion or on first use before the marker
                    // is written.
                    directory.mkdirs();
                    FilesKt.writeText(marker, String.valueOf(version), Charsets.UTF_8);
                } catch (Exception error) {
                    android.util.Log.w("TelteRexIconPack", "Cache von " + packId + " nicht zurücksetzbar: " + error.getMessage());
                }
            }
        }
    }

    /**
     * Löscht verwaiste .tmp-Dateien und danach die ältesten PNGs, bis deren
     * Summe höchstens [maxBytes] beträgt.
     */
    private final void trimToSize(File dir, long maxBytes) {
        File[] children = dir.listFiles();
        if (children == null) return;
        List<File> tmps = new ArrayList<>();

        for (File file : children) {
            String fileName = file.getName();
            if (file.isFile()) {
                // Leftover .tmp files come from interrupted writes and are always removed during
                // trimming.
                if (StringsKt.endsWith(fileName, TMP_EXTENSION, false)) {
                    tmps.add(file);
                }
            }
        }
        Iterator<File> it = tmps.iterator();
        while (it.hasNext()) {
            File f = it.next();
            f.delete();
        }

        List<File> pngs = new ArrayList<>();
        for (File file : children) {
            if (file.isFile()) {
                String name = file.getName();
                // The .version marker does not end in ".png", so it is neither counted nor
                // deleted.
                if (StringsKt.endsWith(name, EXTENSION, false)) {
                    pngs.add(file);
                }
            }
        }
        // Sorted oldest first by modification time, so the least recently written icons go first.
        List sortedPngs = CollectionsKt.sortedWith(pngs, new ModifiedTimeComparator());

        long total = 0;
        for (Object obj : sortedPngs) {
            File sortedPng = (File) obj;
            total += sortedPng.length();
        }
        Iterator pngIterator = sortedPngs.iterator();

        while (pngIterator.hasNext()) {
            File oldest = (File) pngIterator.next();
            // Deletion stops once the total fits; a maxBytes of 0 or less removes every PNG.
            if (total <= maxBytes) break;
            total = total - oldest.length();
            oldest.delete();
        }
    }

    // ------------------------------------------------------------------
    //  Namenskonventionen
    // ------------------------------------------------------------------

    public static final class CacheNames {
        private CacheNames() {}

        /**
         * Bildet aus einer Paket-ID einen Ordnernamen: unzulässige Zeichen
         * werden durch "_" ersetzt, ein leeres Ergebnis wird zu "_".
         */
        @NotNull
        public final String toFolderName(@NotNull String packId) {
            // trim('.') is applied to the replaced ID; an empty result becomes "_" so the folder
            // is never the cache root itself.
            String sanitized = StringsKt.trim(UNSAFE_CHARS.replace(packId, "_"), '.');
            return sanitized.length() != 0 ? sanitized : "_";
        }

        /**
         * Prüft einen Dateinamen (ohne Endung) und liefert ihn unverändert, wenn
         * er zulässig ist, sonst null.
         */
        @Nullable
        public final String sanitizeName(@NotNull String name) {
            // Names must match the pattern and contain no "..", so they cannot climb out of the
            // pack folder.
            if (!SAFE_NAME_PATTERN.matches(name)) return null;
            if (name.contains("..")) return null;
            return name;
        }
    }
}
