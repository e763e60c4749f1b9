/*
 * Stand-in for Kotlin's DefaultConstructorMarker: an empty marker type.
 */
package markers;

public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
