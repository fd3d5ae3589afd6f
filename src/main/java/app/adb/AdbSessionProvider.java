/*
 * Lazily builds one shared HomeLauncherController and hands the same instance to every caller.
 * Double-checked locking on a volatile field means it is constructed at most once.
 */
package app.adb;

import android.content.Context;

import app.launcher.prefs.LauncherPrefs;
import kotlin.jvm.internal.Intrinsics;

public final class AdbSessionProvider {
   public static final AdbSessionProvider INSTANCE = new AdbSessionProvider();
   private static volatile HomeLauncherController instance;

   private final HomeLauncherController createController(Context context) {
      // WirelessConnector and the controller both receive this same PairingCodeHolder instance,
      // which is state they share.
      PairingCodeHolder pairingCodes = new PairingCodeHolder();
      KeyStoreHolder keyStoreHolder = new KeyStoreHolder(new AdbKeyStore(context, null, null, 6, null));
      LauncherPrefs flagStore = new LauncherPrefs(context);
      return new HomeLauncherController(new AndroidDeviceApi(context), new WirelessConnector(context, keyStoreHolder, pairingCodes, null, new FlagResetAction(flagStore), 0, 40, null), pairingCodes, new SharedPrefsDisabledPackageStore(context));
   }

   public final HomeLauncherController getInstance(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      HomeLauncherController result = instance;
      if (result == null) {
         synchronized (this) {
            result = instance;
            if (result == null) {
               AdbSessionProvider provider = INSTANCE;
               // The cached controller outlives the caller, so it is built from the application
               // context when one is available and from the given context otherwise.
               Context applicationContext = context.getApplicationContext();
               if (applicationContext != null) {
                  context = applicationContext;
               }

               result = instance = provider.createController(context);
            }
         }
      }

      return result;
   }

   private AdbSessionProvider() {
   }
}
