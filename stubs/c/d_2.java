/*
 * Stand-in for AndroidX's ActivityResultContracts: kind 0 requests one permission.
 */
package c;

public final class d_2 {
    public static final int REQUEST_PERMISSION = 0;

    public final int kind;

    public d_2(int kind) {
        this.kind = kind;
    }
}
