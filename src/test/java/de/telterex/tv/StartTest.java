/*
 * Starts the activity once and checks that each of the four channels answers ping with a success
 * envelope holding "ok". It also checks that an unknown method on the premium channel gets a null
 * reply, which is the not-implemented case.
 */
package de.telterex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainActivityRegistersEveryChannel() {
        FlutterSide flutter = FlutterSide.start();
        for (String channel : new String[] {"de.telterex.tv/iconpack", "de.example.tv/launcher_manager",
                "de.telterex.tv/updater", "de.telterex.tv/premium"}) {
            assertEquals(channel, Collections.singletonList("ok"), flutter.call(channel, "ping", null));
        }
        assertNull(flutter.call("de.telterex.tv/premium", "unknownMethod", null));
    }
}
