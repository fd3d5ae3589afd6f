/*
 * Represents the possible results of one connect attempt as subclasses of ConnectOutcome. Success,
 * Pending, TimedOut and Cancelled carry no data and exist once each as INSTANCE. ApprovalExpired
 * holds a message, and Unreachable holds an AdbErrorCode reason with a message; these two compare
 * by value.
 */
package app.adb;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class ConnectOutcome {
   /**
    * The private constructor plus a public one taking DefaultConstructorMarker lets the nested
    * subclasses reach it through super(null).
    */
   private ConnectOutcome() {
   }

   public ConnectOutcome(DefaultConstructorMarker marker) {
      this();
   }

   public static final class ApprovalExpired extends ConnectOutcome {
      private final String message;

      public ApprovalExpired(String message) {
         super(null);
         Intrinsics.checkNotNullParameter(message, "message");
         this.message = message;
      }

      public final String getMessage() {
         return this.message;
      }

      /**
       * Equal when the messages are equal strings; hashCode uses the message alone, which keeps
       * the two consistent.
       */
      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof ConnectOutcome.ApprovalExpired)) {
            return false;
         } else {
            ConnectOutcome.ApprovalExpired that = (ConnectOutcome.ApprovalExpired)other;
            return Intrinsics.areEqual(this.message, that.message);
         }
      }

      @Override
      public int hashCode() {
         return this.message.hashCode();
      }

      @Override
      public String toString() {
         return "ApprovalExpired(message=" + this.message + ")";
      }
   }

   /**
    * Cancelled is a singleton that compares by identity, so any two Cancelled values are the same
    * object.
    */
   public static final class Cancelled extends ConnectOutcome {
      public static final ConnectOutcome.Cancelled INSTANCE = new ConnectOutcome.Cancelled();

      private Cancelled() {
         super(null);
      }
   }

   public static final class Pending extends ConnectOutcome {
      public static final ConnectOutcome.Pending INSTANCE = new ConnectOutcome.Pending();

      private Pending() {
         super(null);
      }
   }

   public static final class Success extends ConnectOutcome {
      public static final ConnectOutcome.Success INSTANCE = new ConnectOutcome.Success();

      private Success() {
         super(null);
      }
   }

   public static final class TimedOut extends ConnectOutcome {
      public static final ConnectOutcome.TimedOut INSTANCE = new ConnectOutcome.TimedOut();

      private TimedOut() {
         super(null);
      }
   }

   public static final class Unreachable extends ConnectOutcome {
      private final String message;
      private final AdbErrorCode reason;

      /**
       * Both arguments must be non-null. Only the reason has a getter here; the message still
       * takes part in equality and toString.
       */
      public Unreachable(AdbErrorCode reason, String message) {
         super(null);
         Intrinsics.checkNotNullParameter(reason, "reason");
         Intrinsics.checkNotNullParameter(message, "message");
         this.reason = reason;
         this.message = message;
      }

      public final AdbErrorCode getReason() {
         return this.reason;
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof ConnectOutcome.Unreachable)) {
            return false;
         } else {
            ConnectOutcome.Unreachable that = (ConnectOutcome.Unreachable)other;
            return this.reason == that.reason && Intrinsics.areEqual(this.message, that.message);
         }
      }

      @Override
      public int hashCode() {
         // For a reason hash r and a message hash m the result is 31*r + m, and int overflow wraps
         // without error.
         return this.reason.hashCode() * 31 + this.message.hashCode();
      }

      @Override
      public String toString() {
         return "Unreachable(reason=" + this.reason + ", message=" + this.message + ")";
      }
   }
}
