/*
 * Adds nothing to Identified; Store, Supplier and Provider all extend it.
 */
package app.contracts;

public interface Tagged extends Identified {
}
