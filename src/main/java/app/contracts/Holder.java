/*
 * Marker contract joining Kotlin's base Function type with Identified.
 */
package app.contracts;

import kotlin.Function;

public interface Holder extends Function, Identified {
}
