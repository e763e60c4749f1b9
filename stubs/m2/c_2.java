/*
 * Stand-in for Kotlin's String.replace(old, new) (kotlin.text.StringsKt); hands on to kotlin-stdlib.
 */
package m2;

import kotlin.text.StringsKt;

public final class c_2 {
    private c_2() {
    }

    /** Replaces every occurrence of oldValue. */
    public static String M1(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }
}
