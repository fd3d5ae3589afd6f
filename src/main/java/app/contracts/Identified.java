/*
 * Declares an empty interface whose implementers get no methods from it.
 */
package app.contracts;

public interface Identified {
}
