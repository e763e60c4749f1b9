/*
 * Stand-in for Kotlin's runtime checks (kotlin.jvm.internal.Intrinsics) under the names the
 * decompiled files call; hands on to kotlin-stdlib.
 */
package d2;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class j_2 {
    private j_2() {
    }

    public static void w(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void x(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void u(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void x1(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static <T> List<T> x0(T[] array) {
        return ArraysKt.asList(array);
    }
}
