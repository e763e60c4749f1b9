/*
 * Stand-in for Kotlin's DefaultConstructorMarker: an empty marker type.
 */
package h2;

public final class c_2 {
    private c_2() {
    }
}
