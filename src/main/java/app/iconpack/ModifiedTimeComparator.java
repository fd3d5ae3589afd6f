/*
 * Orders files by last-modified time, oldest first, so sorting with it puts the least recently
 * written files at the front.
 */
package app.iconpack;

import java.io.File;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ModifiedTimeComparator implements Comparator<File> {
    @Override
    public final int compare(File file1, File file2) {
        long time1 = file1.lastModified();
        long time2 = file2.lastModified();
        return ComparisonsKt.compareValues(Long.valueOf(time1), Long.valueOf(time2));
    }
}
