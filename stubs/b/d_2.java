/*
 * Stand-in for AndroidX's ActivityResultLauncher: a(input) launches the registered request.
 */
package b;

public interface d_2<I> {
    void a(I input);
}
