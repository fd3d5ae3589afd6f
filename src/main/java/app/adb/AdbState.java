package app.adb;

import java.util.Map;

/**
 * Progress state of the ADB work; name is the wire value placed under "state" in map().
 */
public abstract class AdbState {
   private final String name;

   private AdbState(String name) {
      this.name = name;
   }

   public final String getName() {
      return this.name;
   }

   /**
    * Builds a map with "state" and the fields of the subclass: transport for connecting and
    * authorized, step for applying and restoring, reason label and message for failed.
    */
   public final Map map() {
      Map result;
      if (this instanceof Connecting) {
         result = g2.c0_2.g(new f2.k_2[]{f2.p_2.a("state", this.name), f2.p_2.a("transport", ((Connecting)this).getTransport().getWireName())});
      } else if (this instanceof Authorized) {
         result = g2.c0_2.g(new f2.k_2[]{f2.p_2.a("state", this.name), f2.p_2.a("transport", ((Authorized)this).getTransport().getWireName())});
      } else if (this instanceof Applying) {
         result = g2.c0_2.g(new f2.k_2[]{f2.p_2.a("state", this.name), f2.p_2.a("step", ((Applying)this).getStep())});
      } else if (this instanceof Restoring) {
         result = g2.c0_2.g(new f2.k_2[]{f2.p_2.a("state", this.name), f2.p_2.a("step", ((Restoring)this).getStep())});
      } else if (this instanceof Failed) {
         Failed failed = (Failed)this;
         result = g2.c0_2.g(new f2.k_2[]{f2.p_2.a("state", this.name), f2.p_2.a("reason", failed.getReason().getLabel()), f2.p_2.a("message", failed.getMessage())});
      } else {
         // The four states without data only produce "state"; any other subclass throws, so a new
         // state must be added here.
         if (!s2.l_2.a(this, Idle.INSTANCE) && !s2.l_2.a(this, Applied.INSTANCE) && !s2.l_2.a(this, Off.INSTANCE) && !s2.l_2.a(this, Restored.INSTANCE)) {
            throw new f2.j_2();
         }

         result = g2.c0_2.c(f2.p_2.a("state", this.name));
      }

      return result;
   }

   public AdbState(String name, s2.g_2 marker) {
      this(name);
   }

   public static final class Applied extends AdbState {
      public static final Applied INSTANCE = new Applied();

      private Applied() {
         super("applied", (s2.g_2)null);
      }
   }

   public static final class Applying extends AdbState {
      private final String step;

      public Applying(String step) {
         super("applying", (s2.g_2)null);
         s2.l_2.e(step, "step");
         this.step = step;
      }

      public final String getStep() {
         return this.step;
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof Applying)) {
            return false;
         } else {
            Applying that = (Applying)other;
            return s2.l_2.a(this.step, that.step);
         }
      }

      @Override
      public int hashCode() {
         return this.step.hashCode();
      }

      @Override
      public String toString() {
         return "Applying(step=" + this.step + ")";
      }
   }

   public static final class Authorized extends AdbState {
      private final ConnectionKind transport;

      public Authorized(ConnectionKind transport) {
         super("authorized", (s2.g_2)null);
         s2.l_2.e(transport, "transport");
         this.transport = transport;
      }

      public final ConnectionKind getTransport() {
         return this.transport;
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof Authorized)) {
            return false;
         } else {
            Authorized that = (Authorized)other;
            return this.transport == that.transport;
         }
      }

      @Override
      public int hashCode() {
         return this.transport.hashCode();
      }

      @Override
      public String toString() {
         return "Authorized(transport=" + this.transport + ")";
      }
   }

   public static final class Connecting extends AdbState {
      private final ConnectionKind transport;

      public Connecting(ConnectionKind transport) {
         super("connecting", (s2.g_2)null);
         s2.l_2.e(transport, "transport");
         this.transport = transport;
      }

      public final ConnectionKind getTransport() {
         return this.transport;
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof Connecting)) {
            return false;
         } else {
            Connecting that = (Connecting)other;
            return this.transport == that.transport;
         }
      }

      @Override
      public int hashCode() {
         return this.transport.hashCode();
      }

      @Override
      public String toString() {
         return "Connecting(transport=" + this.transport + ")";
      }
   }

   /**
    * Equality and hashCode combine reason and message, in the same way as
    * ConnectOutcome.Unreachable.
    */
   public static final class Failed extends AdbState {
      private final String message;
      private final AdbErrorCode reason;

      public Failed(AdbErrorCode reason, String message) {
         super("failed", (s2.g_2)null);
         s2.l_2.e(reason, "reason");
         s2.l_2.e(message, "message");
         this.reason = reason;
         this.message = message;
      }

      public final String getMessage() {
         return this.message;
      }

      public final AdbErrorCode getReason() {
         return this.reason;
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof Failed)) {
            return false;
         } else {
            Failed that = (Failed)other;
            return this.reason == that.reason && s2.l_2.a(this.message, that.message);
         }
      }

      @Override
      public int hashCode() {
         return this.reason.hashCode() * 31 + this.message.hashCode();
      }

      @Override
      public String toString() {
         return "Failed(reason=" + this.reason + ", message=" + this.message + ")";
      }
   }

   public static final class Idle extends AdbState {
      public static final Idle INSTANCE = new Idle();

      private Idle() {
         super("idle", (s2.g_2)null);
      }
   }

   public static final class Off extends AdbState {
      public static final Off INSTANCE = new Off();

      private Off() {
         // The wire name is "adbOff", not the class name.
         super("adbOff", (s2.g_2)null);
      }
   }

   public static final class Restored extends AdbState {
      public static final Restored INSTANCE = new Restored();

      private Restored() {
         super("restored", (s2.g_2)null);
      }
   }

   public static final class Restoring extends AdbState {
      private final String step;

      public Restoring(String step) {
         super("restoring", (s2.g_2)null);
         s2.l_2.e(step, "step");
         this.step = step;
      }

      public final String getStep() {
         return this.step;
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof Restoring)) {
            return false;
         } else {
            Restoring that = (Restoring)other;
            return s2.l_2.a(this.step, that.step);
         }
      }

      @Override
      public int hashCode() {
         return this.step.hashCode();
      }

      @Override
      public String toString() {
         return "Restoring(step=" + this.step + ")";
      }
   }
}
