/*
 * Stand-in for Kotlin's runtime helpers under the names EqualizerActivity and
 * PrivacyPolicyActivity call; hands on to kotlin-stdlib.
 */
package helpers;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class RuntimeSupport {
    private RuntimeSupport() {
    }

    public static <T> List<T> asList(T[] array) {
        return ArraysKt.asList(array);
    }

    public static void throwUninitializedProperty(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static void checkParameterNotNull(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }
}
