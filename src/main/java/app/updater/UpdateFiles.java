/*
 * Manages the cache subfolder that holds downloaded update packages. It locates that folder,
 * checks that a path from the caller names an .apk directly inside it, and empties it. The methods
 * keep no state and read only their arguments.
 */
package app.updater;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UpdateFiles {
    public static final UpdateFiles INSTANCE = new UpdateFiles();

    private UpdateFiles() {
    }

    /**
     * Deletes each direct entry and reports whether every delete succeeded. A missing or
     * unreadable directory, where listFiles returns null, counts as success, and so does an empty
     * one. A non-empty subfolder fails File.delete and makes the result false.
     */
    public final boolean clearDirectory(File directory) {
        Intrinsics.checkNotNullParameter(directory, "directory");
        File[] files = directory.listFiles();
        if (files == null) {
            return true;
        }
        boolean allDeleted = true;
        int i = 0;
        int length = files.length;
        while (i < length) {
            File file = files[i];
            if (!file.delete()) {
                allDeleted = false;
            }
            i++;
        }
        return allDeleted;
    }

    // Accepts only .apk files located directly inside the updates directory.
    public final File resolveUpdateFile(File updatesDir, String path) {
        Intrinsics.checkNotNullParameter(updatesDir, "updatesDir");
        Intrinsics.checkNotNullParameter(path, "path");
        try {
            // Canonical form resolves ".." segments and symbolic links, so a path such as
            // updates/../x.apk ends up outside the root and fails the parent comparison below.
            File target = new File(path).getCanonicalFile();
            File root = updatesDir.getCanonicalFile();
            // Only the direct parent is compared, so an .apk in a nested folder under updates is
            // rejected too.
            if (Intrinsics.areEqual(target.getParentFile(), root)) {
                String name = target.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                // The false argument makes the suffix test case-sensitive, so "update.APK" returns
                // null.
                if (StringsKt.endsWith(name, ".apk", false)) {
                    return target;
                }
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    public final File updatesDirectory(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return new File(context.getCacheDir(), "updates");
    }
}
