/*
 * Declares a single query for window bounds as a Rect, which WindowLayoutPolicy inherits.
 */
package app.windowlayout;

import android.graphics.Rect;

public interface WindowBoundsProvider {
    Rect bounds();
}
