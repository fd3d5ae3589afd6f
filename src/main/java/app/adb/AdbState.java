/*
 * Models the ADB workflow's states as subclasses of AdbState, each with a fixed name. Idle,
 * Applied, Off and Restored carry no data and exist once each. Connecting and Authorized carry a
 * ConnectionKind, Applying and Restoring a step string, and Failed a reason and a message. toMap
 * flattens any of them into a map with the name under the "state" key plus that state's own
 * fields.
 */
package app.adb;

import java.util.Map;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class AdbState {
   /**
    * The name is fixed per subclass at construction; toMap copies it into the "state" key.
    */
   private final String name;

   private AdbState(String name) {
      this.name = name;
   }

   public final String getName() {
      return this.name;
   }

   /**
    * Every result has a "state" key. Connecting and Authorized add "transport" from the wire name,
    * Applying and Restoring add "step", and Failed adds "reason" as the code's label plus
    * "message". For example, Failed(AUTH_TIMEOUT, "x") gives {state=failed, reason=AUTH_TIMEOUT,
    * message=x}.
    */
   public final Map toMap() {
      Map result;
      if (this instanceof Connecting) {
         result = MapsKt.mapOf(new Pair[]{TuplesKt.to("state", this.name), TuplesKt.to("transport", ((Connecting)this).getTransport().getWireName())});
      } else if (this instanceof Authorized) {
         result = MapsKt.mapOf(new Pair[]{TuplesKt.to("state", this.name), TuplesKt.to("transport", ((Authorized)this).getTransport().getWireName())});
      } else if (this instanceof Applying) {
         result = MapsKt.mapOf(new Pair[]{TuplesKt.to("state", this.name), TuplesKt.to("step", ((Applying)this).getStep())});
      } else if (this instanceof Restoring) {
         result = MapsKt.mapOf(new Pair[]{TuplesKt.to("state", this.name), TuplesKt.to("step", ((Restoring)this).getStep())});
      } else if (this instanceof Failed) {
         Failed failed = (Failed)this;
         result = MapsKt.mapOf(new Pair[]{TuplesKt.to("state", this.name), TuplesKt.to("reason", failed.getReason().getLabel()), TuplesKt.to("message", failed.getMessage())});
      } else {
         // A subclass not handled above, such as one made through the public marker constructor,
         // ends in NoWhenBranchMatchedException instead of a map.
         if (!Intrinsics.areEqual(this, Idle.INSTANCE) && !Intrinsics.areEqual(this, Applied.INSTANCE) && !Intrinsics.areEqual(this, Off.INSTANCE) && !Intrinsics.areEqual(this, Restored.INSTANCE)) {
            throw new NoWhenBranchMatchedException();
         }

         result = MapsKt.mapOf(TuplesKt.to("state", this.name));
      }

      return result;
   }

   /**
    * Delegates to the private constructor; the marker argument only sets this signature apart.
    */
   public AdbState(String name, DefaultConstructorMarker marker) {
      this(name);
   }

   /**
    * Applied, Idle, Off and Restored have private constructors and one INSTANCE each, so the
    * equality they inherit, which toMap relies on, comes down to identity.
    */
   public static final class Applied extends AdbState {
      public static final Applied INSTANCE = new Applied();

      private Applied() {
         super("applied", null);
      }
   }

   public static final class Applying extends AdbState {
      private final String step;

      public Applying(String step) {
         super("applying", null);
         Intrinsics.checkNotNullParameter(step, "step");
         this.step = step;
      }

      public final String getStep() {
         return this.step;
      }

      /**
       * Two Applying states are equal when their steps are equal strings, and hashCode agrees by
       * hashing only the step.
       */
      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof Applying)) {
            return false;
         } else {
            Applying that = (Applying)other;
            return Intrinsics.areEqual(this.step, that.step);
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
         super("authorized", null);
         Intrinsics.checkNotNullParameter(transport, "transport");
         this.transport = transport;
      }

      public final ConnectionKind getTransport() {
         return this.transport;
      }

      /**
       * Authorized and Connecting with the same transport are still unequal to each other, because
       * each equals checks its own class first.
       */
      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof Authorized)) {
            return false;
         } else {
            Authorized that = (Authorized)other;
            // Equality depends on the transport alone, compared with ==.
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
         super("connecting", null);
         Intrinsics.checkNotNullParameter(transport, "transport");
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

   public static final class Failed extends AdbState {
      private final String message;
      private final AdbErrorCode reason;

      /**
       * Both the reason and the message must be non-null; an empty message is accepted.
       */
      public Failed(AdbErrorCode reason, String message) {
         super("failed", null);
         Intrinsics.checkNotNullParameter(reason, "reason");
         Intrinsics.checkNotNullParameter(message, "message");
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
            // Both the reason and the message must match; hashCode combines them as 31 times the
            // reason's hash plus the message's hash.
            return this.reason == that.reason && Intrinsics.areEqual(this.message, that.message);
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
         super("idle", null);
      }
   }

   public static final class Off extends AdbState {
      public static final Off INSTANCE = new Off();

      private Off() {
         // The name here is adbOff, unlike the class name, and it is what toMap reports.
         super("adbOff", null);
      }
   }

   public static final class Restored extends AdbState {
      public static final Restored INSTANCE = new Restored();

      private Restored() {
         super("restored", null);
      }
   }

   /**
    * Restoring mirrors Applying but has the name restoring, so the two stay distinct in toMap even
    * for the same step string.
    */
   public static final class Restoring extends AdbState {
      private final String step;

      public Restoring(String step) {
         super("restoring", null);
         Intrinsics.checkNotNullParameter(step, "step");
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
            return Intrinsics.areEqual(this.step, that.step);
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
