/*
 * A no-argument callback that, each time it is invoked, records the current time as the last ADB
 * connection in the settings store and clears its approval-expired flag.
 */
package app.adb;

import app.launcher.prefs.SettingsStore;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class FlagResetAction extends Lambda implements Function0 {
   final SettingsStore flagStore;

   FlagResetAction(SettingsStore flagStore) {
      super(0);
      this.flagStore = flagStore;
   }

   public final void reset() {
      this.flagStore.setLastAdbConnectionMs(System.currentTimeMillis());
      this.flagStore.setApprovalExpired(false);
   }

   @Override
   public Object invoke() {
      this.reset();
      return Unit.INSTANCE;
   }
}
