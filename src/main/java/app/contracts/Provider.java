/*
 * Combines Store and Tagged contracts and declares no members of its own.
 */
package app.contracts;

public interface Provider extends Store, Tagged {
}
