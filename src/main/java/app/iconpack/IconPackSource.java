package app.iconpack;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

// Quelle für die Dateien eines Icon-Packs: Einträge eines Ordners auflisten und Dateien als Stream öffnen.
public interface IconPackSource {

    /**
     * Lists the entries of the given pack folder.
     */
    List listEntries(String packDir) throws IOException;

    InputStream openStream(String path) throws IOException;
}
