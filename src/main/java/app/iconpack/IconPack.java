package app.iconpack;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A source of icons: its ID keys the cache folder, and names from listIcons are passed to
 * loadIcon.
 */
public interface IconPack {
    /** Die stabile Paket-ID (Paketname bzw. "builtin:telterex"). */
    @NotNull
    String getId();

    /**
     * Liefert das appfilter.xml des Pakets als Mapping. Niemals null.
     */
    @NotNull
    AppFilterMap getFilter();

    /** Listet die Drawables des Pakets. */
    @NotNull
    List<String> listIcons(@NotNull AppFilterMap filter);

    /**
     * Lädt die PNG-Bytes eines Drawables aus dem Paket oder null, falls es
     * nicht existiert.
     */
    @Nullable
    byte[] loadIcon(@NotNull String name);
}
