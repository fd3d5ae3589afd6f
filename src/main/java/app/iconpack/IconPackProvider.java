/*
 * Implements the icon pack catalog on top of PackageManager. listPacks queries each theme action,
 * keeps one PackInfo per package other than this app, and sorts the result by label. getIconPack
 * turns an id into the built-in TelteRexIconPack or into a ResourceIconPack for a package that
 * listPacks still finds. getPackVersion and listLauncherActivities read package data directly.
 * PackageManager failures become empty lists, null or 0 instead of exceptions.
 */
package app.iconpack;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

import kotlin.text.StringsKt;

// Findet installierte Icon-Packs über die bekannten Theme-Intent-Actions und liefert das eingebaute Pack.
public final class IconPackProvider implements IconPackCatalog {
    public static final Companion Companion = new Companion(null);
    /**
     * A package that answers several actions is recorded once. Because sorting by label is stable,
     * the action order only decides the order of packs with equal labels.
     */
    private static final List LAUNCHER_ACTIONS = CollectionsKt.listOf(
            "org.adw.launcher.THEMES",
            "com.novalauncher.THEME",
            "com.spocky.projengmenu.icons.ACTION_PICK_ICON",
            "com.gau.go.launcherex.theme",
            "org.adw.launcher.icons.ACTION_PICK_ICON");
    private final Context context;
    /**
     * May be null, and then the built-in pack reads from a new AssetIconSource.
     */
    private final IconPackSource resources;

    public IconPackProvider(Context context, IconPackSource resources) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.resources = resources;
    }

    private final PackageManager getPackageManager() {
        PackageManager packageManager = this.context.getPackageManager();
        Intrinsics.checkNotNullExpressionValue(packageManager, "getPackageManager(...)");
        return packageManager;
    }

    /**
     * Gives 0 when this app's own package info cannot be read.
     */
    private final long getAppVersionCode() {
        long versionCode;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            Intrinsics.checkNotNullExpressionValue(packageInfo, "getPackageInfo(...)");
            versionCode = getVersionCodeOf(packageInfo);
        } catch (Exception unused) {
            versionCode = 0;
        }
        return versionCode;
    }

    private final long getVersionCodeOf(PackageInfo packageInfo) {
        // From API 28 the long version code is used, and older releases use the int versionCode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
    }

    @Override
    public IconPack getIconPack(String packId) {
        PackInfo packInfo;
        Intrinsics.checkNotNullParameter(packId, "packId");
        if (Intrinsics.areEqual(packId, "builtin:telterex")) {
            IconPackSource resources = this.resources;
            return new TelteRexIconPack(resources == null ? new AssetIconSource(this.context) : resources);
        }
        // Runs a full listPacks query on each call, so only packages that still answer a theme
        // action are accepted.
        Iterator it = listPacks().iterator();
        while (true) {
            if (!it.hasNext()) {
                packInfo = null;
                break;
            }
            PackInfo pi = (PackInfo) it.next();
            if (Intrinsics.areEqual(pi.getPackId(), packId)) {
                packInfo = pi;
                break;
            }
        }
        PackInfo pi2 = packInfo;
        if (pi2 == null) {
            return null;
        }
        return new ResourceIconPack(this.context, pi2.getPackId(), pi2.getPackLabel());
    }

    @Override
    public List listPacks() {
        List resolveInfos;
        // Removes duplicate packages while keeping the order they were found in until the final
        // sort.
        LinkedHashMap byPackage = new LinkedHashMap();
        Iterator it = LAUNCHER_ACTIONS.iterator();
        while (it.hasNext()) {
            String action = (String) it.next();
            try {
                List<ResolveInfo> query = getPackageManager().queryIntentActivities(new Intent(action), 0);
                Intrinsics.checkNotNull(query);
                resolveInfos = query;
            } catch (Exception e) {
                Log.w("LumenIconPack", "Suche nach " + action + " fehlgeschlagen: " + e.getMessage());
                resolveInfos = CollectionsKt.emptyList();
            }
            Iterator resolveIterator = resolveInfos.iterator();
            while (resolveIterator.hasNext()) {
                ResolveInfo resolveInfo = (ResolveInfo) resolveIterator.next();
                ApplicationInfo applicationInfo = resolveInfo.activityInfo == null ? null : resolveInfo.activityInfo.applicationInfo;
                if (applicationInfo != null) {
                    String appPackage = applicationInfo.packageName;
                    // Skips entries without a package, this app's own package, and packages that
                    // are already recorded.
                    if (appPackage != null && !Intrinsics.areEqual(appPackage, this.context.getPackageName()) && !byPackage.containsKey(appPackage)) {
                        // Falls back to the package name when loading the label throws or yields a
                        // blank label.
                        String label = appPackage;
                        try {
                            CharSequence rawLabel = applicationInfo.loadLabel(getPackageManager());
                            String loadedLabel = rawLabel.toString();
                            if (StringsKt.isBlank(loadedLabel)) {
                                loadedLabel = appPackage;
                            }
                            label = loadedLabel;
                        } catch (Exception unused) {
                        }
                        byPackage.put(appPackage, new PackInfo(appPackage, label));
                    }
                }
            }
        }
        Collection values = byPackage.values();
        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
        // Returns a new sorted list without changing the map.
        return CollectionsKt.sortedWith(values, new LabelComparator());
    }

    @Override
    public List listLauncherActivities(String packageName) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        // Holds at most two class names, the leanback launch activity first and then the regular
        // launch activity if it differs. If both intents name the same class, one entry remains.
        List<String> activities = new ArrayList<>(2);
        try {
            Intent leanback = getPackageManager().getLeanbackLaunchIntentForPackage(packageName);
            if (leanback != null) {
                ComponentName componentName = leanback.getComponent();
                if (componentName != null) {
                    String className = componentName.getClassName();
                    if (className != null) {
                        activities.add(className);
                    }
                }
            }
            Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch != null) {
                ComponentName launchComponent = launch.getComponent();
                if (launchComponent != null) {
                    String launchClassName = launchComponent.getClassName();
                    if (launchClassName != null && !activities.contains(launchClassName)) {
                        activities.add(launchClassName);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("LumenIconPack", "Launcher-Activity von " + packageName + " nicht ermittelbar: " + e.getMessage());
        }
        return activities;
    }

    @Override
    public Long getPackVersion(String packId) {
        Intrinsics.checkNotNullParameter(packId, "packId");
        // The built-in pack reports this app's own version code, or 0 if that cannot be read.
        if (Intrinsics.areEqual(packId, "builtin:telterex")) {
            return Long.valueOf(getAppVersionCode());
        }
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packId, 0);
            Intrinsics.checkNotNullExpressionValue(packageInfo, "getPackageInfo(...)");
            return Long.valueOf(getVersionCodeOf(packageInfo));
        } catch (Exception unused) {
            // A pack that is not installed yields null rather than 0.
            return null;
        }
    }

    /**
     * Bit 2 of the mask means the source argument was omitted and becomes null.
     */
    public IconPackProvider(Context context, IconPackSource iconPackSource, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (i & 2) != 0 ? null : iconPackSource);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
