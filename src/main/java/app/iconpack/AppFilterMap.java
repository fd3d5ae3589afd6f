/*
 * Maps parsed appfilter entries (package, activity, drawable name) to drawable names. The
 * constructor indexes the entries once, into exact (package, activity) pairs and a
 * first-drawable-per-package fallback, and it records packages that have an activity-specific
 * entry. The list of all drawables is built lazily. When keys repeat, the earliest entry wins.
 * findDrawable tries the exact pairs for the given activities first and then the package fallback.
 */
package app.iconpack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;

import kotlin.text.StringsKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AppFilterMap {
    public static final AppFilterMapCompanion Companion = new AppFilterMapCompanion(null);
    /**
     * A shared instance with no entries, returned whenever parsing yields nothing.
     */
    private static final AppFilterMap EMPTY = new AppFilterMap(CollectionsKt.emptyList());
    private final List entries;
    /**
     * Keyed by Pair(package, activity), and filled only from entries with a non-empty activity
     * name.
     */
    private final HashMap keyedDrawables;
    /**
     * Holds the first drawable listed for each package, including entries without an activity.
     */
    private final HashMap drawablesByPackage;
    /**
     * Contains only packages with at least one non-empty activity entry, so a package-only entry
     * does not make hasPackage true.
     */
    private final HashSet packageNames;
    private final Lazy drawableNames;

    /**
     * An immutable triple whose equals and hashCode cover all three fields.
     */
    public static final class AppFilterEntry {
        private final String packageName;
        private final String activityName;
        private final String drawable;

        public AppFilterEntry(String packageName, String activityName, String drawable) {
            Intrinsics.checkNotNullParameter(packageName, "packageName");
            Intrinsics.checkNotNullParameter(activityName, "activityName");
            Intrinsics.checkNotNullParameter(drawable, "drawable");
            this.packageName = packageName;
            this.activityName = activityName;
            this.drawable = drawable;
        }

        public final String getActivityName() {
            return this.activityName;
        }

        public final String getDrawable() {
            return this.drawable;
        }

        public final String getPackageName() {
            return this.packageName;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof AppFilterEntry)) {
                return false;
            }
            AppFilterEntry other2 = (AppFilterEntry) other;
            if (!Intrinsics.areEqual(this.packageName, other2.packageName)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.activityName, other2.activityName)) {
                return false;
            }
            if (Intrinsics.areEqual(this.drawable, other2.drawable)) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            return (((this.packageName.hashCode() * 31) + this.activityName.hashCode()) * 31) + this.drawable.hashCode();
        }

        public String toString() {
            return "Entry(packageName=" + this.packageName + ", activityName=" + this.activityName + ", drawable=" + this.drawable + ')';
        }
    }

    public AppFilterMap(List entries) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        this.entries = entries;
        this.keyedDrawables = new HashMap();
        this.drawablesByPackage = new HashMap();
        this.packageNames = new HashSet();
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            AppFilterEntry entry = (AppFilterEntry) it.next();
            // An empty activity name marks a package-only component, which the parser produces
            // when there is no slash. Such an entry feeds only the package fallback.
            if (entry.getActivityName().length() > 0) {
                this.packageNames.add(entry.getPackageName());
                Pair key = TuplesKt.to(entry.getPackageName(), entry.getActivityName());
                // Later entries for the same (package, activity) pair are ignored, and the package
                // fallback below follows the same rule.
                if (!this.keyedDrawables.containsKey(key)) {
                    this.keyedDrawables.put(key, entry.getDrawable());
                }
            }
            if (!this.drawablesByPackage.containsKey(entry.getPackageName())) {
                this.drawablesByPackage.put(entry.getPackageName(), entry.getDrawable());
            }
        }
        final class DrawableNames extends Lambda implements Function0 {
            DrawableNames() {
                super(0);
            }

            @Override // kotlin.jvm.functions.Function0
            public final List invoke() {
                Iterable entryList = AppFilterMap.this.getEntries();
                // Keeps one name per entry, in entry order and including duplicates.
                Collection drawables = new ArrayList(CollectionsKt.collectionSizeOrDefault(entryList, 10));
                Iterator it2 = entryList.iterator();
                while (it2.hasNext()) {
                    AppFilterEntry entry2 = (AppFilterEntry) it2.next();
                    drawables.add(entry2.getDrawable());
                }
                return CollectionsKt.toList(drawables);
            }
        }
        // In PUBLICATION mode, concurrent first reads may each build the list, but only one result
        // is stored and every caller sees it.
        this.drawableNames = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new DrawableNames());
    }

    public static final AppFilterMap getEmpty() {
        return EMPTY;
    }

    public final List getDrawables() {
        return (List) this.drawableNames.getValue();
    }

    public final List getEntries() {
        return this.entries;
    }

    public final boolean hasPackage(String packageName) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        return this.packageNames.contains(packageName);
    }

    public final boolean isEmpty() {
        return this.entries.isEmpty();
    }

    /**
     * Normalises each activity name in iteration order and returns the first exact match. If none
     * match, it returns the package fallback, or null when the package is unknown. For example,
     * package "com.a" with activities [".Main"] looks up ("com.a", "com.a.Main").
     */
    public final String findDrawable(String packageName, Collection activityNames) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(activityNames, "activityNames");
        Iterator<String> it = activityNames.iterator();
        while (true) {
            if (!it.hasNext()) {
                return (String) this.drawablesByPackage.get(packageName);
            }
            String rawActivity = it.next();
            String activityKey = Companion.buildActivityKey(packageName, rawActivity);
            // An activity name that is blank after trimming yields an empty key and is skipped.
            if (activityKey.length() == 0) {
                activityKey = null;
            }
            if (activityKey != null) {
                String drawable = (String) this.keyedDrawables.get(TuplesKt.to(packageName, activityKey));
                if (drawable != null) {
                    return drawable;
                }
            }
        }
    }

    public static final class AppFilterMapCompanion {
        public AppFilterMapCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final AppFilterMap getEmpty() {
            return AppFilterMap.getEmpty();
        }

        /**
         * Trims the name, and a leading dot means the name is relative to the package. For
         * example, ("com.a", " .ui.Main ") gives "com.a.ui.Main", while "com.b.X" stays unchanged.
         */
        public final String buildActivityKey(String packageName, String activityName) {
            Intrinsics.checkNotNullParameter(packageName, "packageName");
            Intrinsics.checkNotNullParameter(activityName, "activityName");
            String trimmed = StringsKt.trim(activityName).toString();
            if (StringsKt.startsWith(trimmed, ".", false)) {
                return packageName + trimmed;
            }
            return trimmed;
        }

        private AppFilterMapCompanion() {
        }
    }
}
