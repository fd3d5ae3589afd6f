/*
 * Adds a fold posture and a display mode to window bounds. Each is a small class with a private
 * constructor and fixed public constants, so the constants are the only instances and can be
 * compared by identity.
 */
package app.windowlayout;

import kotlin.jvm.internal.DefaultConstructorMarker;

public interface WindowLayoutPolicy extends WindowBoundsProvider {
    FoldPosture getPosture();

    Mode getMode();

    final class FoldPosture {
        public static final Companion Companion = new Companion(null);

        private final String label;

        private FoldPosture(String label) {
            this.label = label;
        }

        public static final class Companion {
            private Companion() {
            }

            public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }
        }

        /**
         * Returns the constant's name, for example HALF_OPENED, which is its only state.
         */
        @Override
        public String toString() {
            return label;
        }

        /**
         * Two postures exist: a flat device and a half-opened one.
         */
        public static final FoldPosture FLAT = new FoldPosture("FLAT");
        public static final FoldPosture HALF_OPENED = new FoldPosture("HALF_OPENED");
    }

    final class Mode {
        public static final Companion Companion = new Companion(null);

        private final String label;

        private Mode(String label) {
            this.label = label;
        }

        public static final class Companion {
            private Companion() {
            }

            public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }
        }

        @Override
        public String toString() {
            return label;
        }

        /**
         * Two modes exist, NONE and FULL, and getMode returns one of them.
         */
        public static final Mode NONE = new Mode("NONE");
        public static final Mode FULL = new Mode("FULL");
    }
}
