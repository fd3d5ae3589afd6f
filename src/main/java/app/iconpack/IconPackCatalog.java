package app.iconpack;

import java.util.List;

/**
 * Source of installed icon packs, an app's launcher activity names, a version number and a pack
 * object by id.
 */
public interface IconPackCatalog {
    List listPacks();

    List listLauncherActivities(String packageName);

    /**
     * Long is nullable, so a pack may have no version to report.
     */
    Long getPackVersion(String packId);

    IconPack getIconPack(String packId);
}
