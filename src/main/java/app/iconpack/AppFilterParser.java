/*
 * Turns an icon pack's appfilter.xml into an AppFilterMap. For every item start tag,
 * parseComponent reads the component attribute and resolveDrawable reads the drawable attribute,
 * and items lacking either value are dropped. XmlSafeReader opens the parser, steps through events
 * and limits attribute reads, while counters cap tags and entries. Any exception logs a warning
 * and yields the empty map, which discards entries already read.
 */
package app.iconpack;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class AppFilterParser {
    public static final AppFilterParser INSTANCE = new AppFilterParser();

    /**
     * A package and activity pair with value equality over both fields.
     */
    public static final class ComponentKey {
        private final String packageName;
        private final String activityName;

        public ComponentKey(String packageName, String activityName) {
            Intrinsics.checkNotNullParameter(packageName, "packageName");
            Intrinsics.checkNotNullParameter(activityName, "activityName");
            this.packageName = packageName;
            this.activityName = activityName;
        }

        public final String getActivityName() {
            return this.activityName;
        }

        public final String getPackageName() {
            return this.packageName;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ComponentKey)) {
                return false;
            }
            ComponentKey other2 = (ComponentKey) other;
            if (!Intrinsics.areEqual(this.packageName, other2.packageName)) {
                return false;
            }
            if (Intrinsics.areEqual(this.activityName, other2.activityName)) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            return (this.packageName.hashCode() * 31) + this.activityName.hashCode();
        }

        public String toString() {
            return "Component(packageName=" + this.packageName + ", activityName=" + this.activityName + ')';
        }
    }

    private AppFilterParser() {
    }

    private final String resolveDrawable(String rawDrawable, Function1 resolveReference) {
        String resolved;
        String trimmed;
        if (rawDrawable == null) {
            return null;
        }
        String value = StringsKt.trim(rawDrawable).toString();
        if (value == null) {
            return null;
        }
        if (StringsKt.startsWith(value, "@", false)) {
            String reference = value.substring(1);
            Intrinsics.checkNotNullExpressionValue(reference, "substring(...)");
            Integer resourceId = StringsKt.toIntOrNull(reference);
            if (resourceId != null) {
                resolved = (String) resolveReference.invoke(resourceId);
                if (resolved == null) {
                    return null;
                }
            } else {
                // If there is no slash, the whole reference after "@" is used as the name.
                resolved = StringsKt.substringAfterLast(reference, '/', reference);
            }
            value = resolved;
        }
        trimmed = StringsKt.trim(value).toString();
        if (trimmed.length() == 0) {
            return null;
        }
        return trimmed;
    }

    /**
     * Bit 2 of the mask selects NullResolver, under which every numeric reference resolves to
     * null.
     */
    public static AppFilterMap parseAppFilter$default(AppFilterParser appFilterParser, XmlPullParser xmlPullParser, Function1 resolveReference, int i, Object obj) {
        return appFilterParser.parseAppFilter(xmlPullParser, (i & 2) != 0 ? NullResolver.INSTANCE : resolveReference);
    }

    private final AppFilterMap parseEntries(XmlPullParser parser, Function1 resolveReference) throws IOException, XmlPullParserException, XmlSafeReader.XmlSecurityException {
        List entries = new ArrayList();
        XmlSafeReader.EntryLimiter entryLimit = new XmlSafeReader.EntryLimiter();
        XmlSafeReader.TagLimiter tagLimit = new XmlSafeReader.TagLimiter();
        // Every start tag counts toward the tag limit, each item also toward the entry limit.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event=XmlSafeReader.INSTANCE.nextEventChecked(parser)) {
            if (event == XmlPullParser.START_TAG) {
                tagLimit.countTag();
            }
            if (event == XmlPullParser.START_TAG && Intrinsics.areEqual(parser.getName(), "item")) {
                // The entry is counted before its attributes are checked, so items that are later
                // dropped still count toward the limit.
                entryLimit.countEntry();
                String componentValue = XmlSafeReader.INSTANCE.getAttributeValueLimited(parser, "component");
                ComponentKey component = parseComponent(componentValue);
                String drawableValue = XmlSafeReader.INSTANCE.getAttributeValueLimited(parser, "drawable");
                String drawable = resolveDrawable(drawableValue, resolveReference);
                if (component != null && drawable != null) {
                    entries.add(new AppFilterMap.AppFilterEntry(component.getPackageName(), component.getActivityName(), drawable));
                }
            }
        }
        // Returns the shared empty instance instead of allocating a new map.
        if (entries.isEmpty()) {
            return AppFilterMap.Companion.getEmpty();
        }
        return new AppFilterMap(entries);
    }

    public final AppFilterMap readAppFilter(InputStream stream) {
        Intrinsics.checkNotNullParameter(stream, "stream");
        try {
            return parseAppFilter$default(this, XmlSafeReader.INSTANCE.openParser(stream), null, 2, null);
        } catch (Exception e) {
            Log.w("LumenIconPack", "appfilter.xml nicht lesbar: " + e.getMessage());
            return AppFilterMap.Companion.getEmpty();
        }
    }

    public final AppFilterMap parseAppFilter(XmlPullParser parser, Function1 resolveReference) {
        Intrinsics.checkNotNullParameter(parser, "parser");
        Intrinsics.checkNotNullParameter(resolveReference, "resolveReference");
        try {
            return parseEntries(parser, resolveReference);
        } catch (Exception e) {
            Log.w("LumenIconPack", "appfilter.xml kaputt, Mapping bleibt leer: " + e.getMessage());
            return AppFilterMap.Companion.getEmpty();
        }
    }

    /**
     * Accepts "ComponentInfo{pkg/activity}", using the first '{' and the last '}'.
     * "ComponentInfo{com.a/.Main}" gives ("com.a", "com.a.Main"), and "ComponentInfo{com.a}" gives
     * ("com.a", ""). A different prefix, missing braces or a blank package such as
     * "ComponentInfo{/x}" gives null.
     */
    public final ComponentKey parseComponent(String raw) {
        int openIndex;
        int closeIndex;
        String component;
        String rawComponent;
        String componentType;
        if (raw == null) {
            return null;
        }
        int openBrace = StringsKt.indexOf(raw, '{', 0, false);
        // For an empty string the last index is -1, so no brace is found and the method returns
        // null.
        int closeBrace = StringsKt.lastIndexOf(raw, '}', StringsKt.getLastIndex(raw), false);
        if (openBrace >= 0 && closeBrace > openBrace) {
            openIndex = openBrace;
            closeIndex = closeBrace;
            componentType = raw.substring(0, openIndex);
            Intrinsics.checkNotNullExpressionValue(componentType, "substring(...)");
            if (!Intrinsics.areEqual(StringsKt.trim(componentType).toString(), "ComponentInfo")) {
                return null;
            }
            rawComponent = raw.substring(openIndex + 1, closeIndex);
            Intrinsics.checkNotNullExpressionValue(rawComponent, "substring(...)");
            component = StringsKt.trim(rawComponent).toString();
            int slash = StringsKt.indexOf(component, '/', 0, false);
            String packageRaw = component.substring(0, slash < 0 ? component.length() : slash);
            Intrinsics.checkNotNullExpressionValue(packageRaw, "substring(...)");
            String packageName = StringsKt.trim(packageRaw).toString();
            if (packageName.length() == 0) {
                return null;
            }
            if (slash < 0) {
                // An empty activity marks a package-only entry for AppFilterMap.
                rawComponent = "";
            } else {
                AppFilterMap.AppFilterMapCompanion companion = AppFilterMap.Companion;
                String activityRaw = component.substring(slash + 1);
                Intrinsics.checkNotNullExpressionValue(activityRaw, "substring(...)");
                rawComponent = companion.buildActivityKey(packageName, activityRaw);
            }
            ComponentKey componentKey = new ComponentKey(packageName, rawComponent);
            return componentKey;
        }
        return null;
    }
}
