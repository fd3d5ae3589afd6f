/*
 * Declares an empty package-private abstract class with no members.
 */
package math.ranges;

abstract class RangesBase {
}
