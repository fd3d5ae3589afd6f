package app.adb;

import app.settings.SettingsStore;

/**
 * Callback with no arguments that records the current time and then turns the stored flag off.
 */
final class FlagResetAction extends s2.m_2 implements r2.a_2 {
   final SettingsStore flagStore;

   FlagResetAction(SettingsStore flagStore) {
      super(0);
      this.flagStore = flagStore;
   }

   public final void reset() {
      // The timestamp is written before the flag is turned off.
      this.flagStore.setTimestamp(System.currentTimeMillis());
      this.flagStore.setEnabled(false);
   }

   @Override
   public Object invoke() {
      this.reset();
      return f2.t_2.a;
   }
}
