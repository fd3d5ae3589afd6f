/*
 * Keyed contract offering an accepts predicate plus string key and label getters.
 */
package app.contracts;

public interface ValueProvider extends Keyed {
    boolean accepts(Object obj);

    String getKey();

    String getLabel();
}
