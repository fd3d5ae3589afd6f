/*
 * Tagged zero-argument Kotlin function contract whose get takes no input.
 */
package app.contracts;

import kotlin.jvm.functions.Function0;

public interface Supplier extends Tagged, Function0 {
    Object get();
}
