/*
 * Drives the icon pack method channel through Robolectric the way the Flutter side would. Each
 * test installs test packages in the shadow package manager, calls listIconPacks, getIcon,
 * listPackDrawables or getDrawable, and compares the replies with the PNG files in the built-in
 * pack's asset folder. Every reply is a codec envelope: a one-element list on success, so value
 * unwraps it, and a list holding only null means no icon or drawable. The last test calls the XML
 * reader and the appfilter parser directly, to check that a DOCTYPE is refused and that UTF-16
 * input decodes with or without a byte order mark.
 */
package de.telterex.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.iconpack.AppFilterMap;
import app.iconpack.AppFilterParser;
import app.iconpack.XmlSafeReader;

@RunWith(RobolectricTestRunner.class)
public class IconPackChannelTest {
    /**
     * The channel name has to match the one the app registers, or every call gets a null,
     * not-implemented reply.
     */
    private static final String CHANNEL = "de.telterex.tv/iconpack";
    /**
     * A relative path, so it resolves against the working directory and the tests must run from
     * the module folder.
     */
    private static final String PACKS = "src/main/assets/flutter_assets/assets/telterex/iconpack/";

    /**
     * Fails the test unless the reply is a one-element success envelope, then returns its payload;
     * an error envelope has three elements and fails here.
     */
    private static Object value(Object reply) {
        assertEquals(1, ((List<?>) reply).size());
        return ((List<?>) reply).get(0);
    }

    /**
     * Builds a map from alternating keys and values, for example args("pack", "builtin:telterex")
     * gives {pack=builtin:telterex}; a repeated key keeps the later value, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Reads the expected bytes straight from the asset file, so the channel must hand back the PNG
     * byte for byte.
     */
    private static byte[] png(String name) throws Exception {
        return Files.readAllBytes(Paths.get(PACKS + "drawable/" + name + ".png"));
    }

    @Test
    public void listsTheBuiltInPackFirstAndAnInstalledThemePack() {
        Context context = RuntimeEnvironment.getApplication();
        FlutterSide.installPackage(context, "org.example.icons");
        ComponentName theme = new ComponentName("org.example.icons", "org.example.icons.Themes");
        // The activity with the THEMES intent filter below is what the test relies on to make this
        // package listed as an icon pack; the expected label is the package name itself.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(theme);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(theme, new IntentFilter("org.adw.launcher.THEMES"));
        List<?> packs = (List<?>) value(FlutterSide.start().call(CHANNEL, "listIconPacks", null));
        // List equality is order-sensitive, so the built-in pack must come first.
        assertEquals(Arrays.asList(args("packageName", "builtin:telterex", "label", "TelteRex"),
                args("packageName", "org.example.icons", "label", "org.example.icons")), packs);
    }

    @Test
    public void getIconAnswersThePngOfTheMappedDrawable() throws Exception {
        FlutterSide.installTvApp(RuntimeEnvironment.getApplication(), "com.google.android.youtube.tv",
                "com.google.android.apps.youtube.tv.activity.ShellActivity");
        FlutterSide flutter = FlutterSide.start();
        // The installed app's package must map through the built-in appfilter to the drawable
        // whose PNG is read here.
        assertArrayEquals(png("youtube"), (byte[]) value(flutter.call(CHANNEL, "getIcon",
                args("pack", "builtin:telterex", "packageName", "com.google.android.youtube.tv"))));
        // A package the appfilter does not map has no icon.
        assertEquals(Collections.singletonList(null), flutter.call(CHANNEL, "getIcon",
                args("pack", "builtin:telterex", "packageName", "org.example.unmapped")));
    }

    @Test
    public void listsAndLoadsTheBuiltInDrawablesAndRefusesBadArguments() throws Exception {
        FlutterSide flutter = FlutterSide.start();
        Map<String, Object> builtin = args("pack", "builtin:telterex");
        // Exactly these two names, in this order.
        assertEquals(Arrays.asList("settings", "youtube"), value(flutter.call(CHANNEL, "listPackDrawables", builtin)));
        builtin.put("name", "settings");
        assertArrayEquals(png("settings"), (byte[]) value(flutter.call(CHANNEL, "getDrawable", builtin)));
        // Unchecked, the first name would reach the cached settings.png through the pack's cache folder.
        for (String path : new String[] {"../builtin_telterex/settings", "a/b"}) {
            // Both names contain a slash, and the refusal comes back as a success holding null,
            // not as an error envelope.
            builtin.put("name", path);
            // The path is the assertion message, so a failure names the case.
            assertEquals(path, Collections.singletonList(null), flutter.call(CHANNEL, "getDrawable", builtin));
        }
        // Each call lacks a key it needs (pack, packageName, or both), so each must answer with
        // the bad_arguments error code.
        for (Object[] call : new Object[][] {{"getIcon", args("packageName", "com.google.android.youtube.tv")},
                {"getIcon", args("pack", "builtin:telterex")}, {"listPackDrawables", args()}}) {
            // Index 0 of an error envelope is the error code.
            assertEquals("bad_arguments", ((List<?>) flutter.call(CHANNEL, (String) call[0], call[1])).get(0));
        }
    }

    @Test
    public void parserRefusesDoctypeAndReadsUtf16() throws Exception {
        String xml = "<resources><item component=\"ComponentInfo{a.b/.Main}\" drawable=\"@drawable/ab\"/></resources>";
        try {
            // openParser is expected to throw XmlSecurityException for input that declares a
            // DOCTYPE.
            XmlSafeReader.INSTANCE.openParser(new ByteArrayInputStream(
                    ("<!DOCTYPE resources>" + xml).getBytes(StandardCharsets.UTF_8)));
            // Reached only when no exception was thrown.
            throw new AssertionError("DOCTYPE accepted");
        } catch (XmlSafeReader.XmlSecurityException expected) {
        }
        // Java's UTF_16 encoder writes a big-endian byte order mark, so this read depends on
        // detecting that mark.
        AppFilterMap map = AppFilterParser.INSTANCE.readAppFilter(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_16)));
        // The test expects the ".Main" shorthand in the component to match the full class name
        // a.b.Main, and the "@drawable/" prefix to be gone from the result.
        assertEquals("ab", map.findDrawable("a.b", Collections.singletonList("a.b.Main")));
        // Without a byte order mark, a leading "<" in UTF-16LE tells the charset.
        map = AppFilterParser.INSTANCE.readAppFilter(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_16LE)));
        // The UTF_16LE encoder writes no byte order mark.
        assertTrue(map.hasPackage("a.b"));
    }
}
