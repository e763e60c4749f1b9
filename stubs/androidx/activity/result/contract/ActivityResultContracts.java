/*
 * Stand-in for AndroidX's ActivityResultContracts: RequestPermission asks for one permission, and
 * its result is whether it was granted.
 */
package androidx.activity.result.contract;

public final class ActivityResultContracts {
    private ActivityResultContracts() {
    }

    public static final class RequestPermission {
    }
}
