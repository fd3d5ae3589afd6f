/*
 * Enumerates the failure reasons reported by the ADB code, each with a string label and an integer
 * severity. AdbState.Failed puts the label into its state map, while OperationException and
 * ConnectOutcome.Unreachable carry the reason itself.
 */
package app.adb;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Each reason carries a label used in state maps and a severity; several reasons share one
 * severity.
 */
public enum AdbErrorCode {
   /**
    * Every label equals its constant's name, and severities run from 0 to 100. Reasons can share a
    * severity, such as the two AUTH codes at 40 or the three failures at 60.
    */
   BUSY("BUSY", 0),
   INVALID_ARGUMENT("INVALID_ARGUMENT", 0),
   HOME_NOT_RESOLVABLE("HOME_NOT_RESOLVABLE", 10),
   NO_STOCK_PACKAGES("NO_STOCK_PACKAGES", 10),
   PORT_CLOSED("PORT_CLOSED", 20),
   WIRELESS_UNAVAILABLE("WIRELESS_UNAVAILABLE", 20),
   AUTH_REJECTED("AUTH_REJECTED", 40),
   AUTH_TIMEOUT("AUTH_TIMEOUT", 40),
   PAIRING_REQUIRED("PAIRING_REQUIRED", 50),
   PAIRING_FAILED("PAIRING_FAILED", 50),
   PAIRING_UNSUPPORTED("PAIRING_UNSUPPORTED", 30),
   GRANT_FAILED("GRANT_FAILED", 60),
   COMMAND_FAILED("COMMAND_FAILED", 60),
   VERIFY_FAILED("VERIFY_FAILED", 60),
   CANCELLED("CANCELLED", 100),
   /**
    * INTERNAL has severity 5, below every other severity except the 0 of BUSY and INVALID_ARGUMENT.
    */
   INTERNAL("INTERNAL", 5);

   /**
    * $ENTRIES holds the constants in declaration order, with BUSY first and INTERNAL last.
    */
   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
   public static final AdbErrorCode.Companion Companion = new AdbErrorCode.Companion(null);
   private final String label;
   private final int severity;

   private AdbErrorCode(String label, int severity) {
      this.label = label;
      this.severity = severity;
   }

   public final String getLabel() {
      return this.label;
   }

   public final int getSeverity() {
      return this.severity;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
