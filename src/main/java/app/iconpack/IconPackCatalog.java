package app.iconpack;

import java.util.List;

/**
 * Source of installed icon packs, their icon names, a version number and a pack object by id.
 */
public interface IconPackCatalog {
    List listPacks();

    List listPackIcons(String packId);

    /**
     * Long is nullable, so a pack may have no version to report.
     */
    Long getPackVersion(String packId);

    IconPack getIconPack(String packId);
}
