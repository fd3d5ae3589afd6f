package app.adb;

/**
 * Closed set of connect results; the private constructor keeps subclasses inside this class.
 */
public abstract class ConnectOutcome {
   private ConnectOutcome() {
   }

   public ConnectOutcome(s2.g_2 marker) {
      this();
   }

   /**
    * Equality goes by message only, so two expiries with the same text are equal.
    */
   public static final class ApprovalExpired extends ConnectOutcome {
      private final String message;

      public ApprovalExpired(String message) {
         super((s2.g_2)null);
         s2.l_2.e(message, "message");
         this.message = message;
      }

      public final String getMessage() {
         return this.message;
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof ConnectOutcome.ApprovalExpired)) {
            return false;
         } else {
            ConnectOutcome.ApprovalExpired that = (ConnectOutcome.ApprovalExpired)other;
            return s2.l_2.a(this.message, that.message);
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
    * Cancelled, Pending, Success and TimedOut are single instances with no data, so they are
    * compared by identity.
    */
   public static final class Cancelled extends ConnectOutcome {
      public static final ConnectOutcome.Cancelled INSTANCE = new ConnectOutcome.Cancelled();

      private Cancelled() {
         super((s2.g_2)null);
      }
   }

   public static final class Pending extends ConnectOutcome {
      public static final ConnectOutcome.Pending INSTANCE = new ConnectOutcome.Pending();

      private Pending() {
         super((s2.g_2)null);
      }
   }

   public static final class Success extends ConnectOutcome {
      public static final ConnectOutcome.Success INSTANCE = new ConnectOutcome.Success();

      private Success() {
         super((s2.g_2)null);
      }
   }

   public static final class TimedOut extends ConnectOutcome {
      public static final ConnectOutcome.TimedOut INSTANCE = new ConnectOutcome.TimedOut();

      private TimedOut() {
         super((s2.g_2)null);
      }
   }

   /**
    * Equality and hashCode combine reason and message; hash is reason times 31 plus message hash.
    */
   public static final class Unreachable extends ConnectOutcome {
      private final String message;
      private final AdbErrorCode reason;

      public Unreachable(AdbErrorCode reason, String message) {
         super((s2.g_2)null);
         s2.l_2.e(reason, "reason");
         s2.l_2.e(message, "message");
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
            return this.reason == that.reason && s2.l_2.a(this.message, that.message);
         }
      }

      @Override
      public int hashCode() {
         return this.reason.hashCode() * 31 + this.message.hashCode();
      }

      @Override
      public String toString() {
         return "Unreachable(reason=" + this.reason + ", message=" + this.message + ")";
      }
   }
}
