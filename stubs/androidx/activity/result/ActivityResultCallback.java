/*
 * Stand-in for AndroidX's ActivityResultCallback: receives a launcher's result.
 */
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
