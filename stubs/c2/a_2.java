/*
 * Stand-in for Kotlin's Pair: the two values in fields a and b.
 */
package c2;

public final class a_2 {
    public final Object a;
    public final Object b;

    public a_2(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
