/*
 * Stand-in for AndroidX's ComponentActivity/AppCompatActivity, the base of every screen. It keeps
 * only the activity-result registry the screens use: registerForActivityResult hands back a
 * launcher whose result arrives through onRequestPermissionsResult.
 */
package compat;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {

    /** Receives a launcher's result: whether the requested permission was granted. */
    public interface ResultCallback {
        void a(Boolean granted);
    }

    private final List<ResultCallback> callbacks = new ArrayList<>();

    /**
     * May be called while the activity is being constructed. The launcher's request code is the
     * callback's index, so each result reaches the callback that asked for it.
     */
    public final b.d_2<String> registerForActivityResult(c.d_2 contract, ResultCallback callback) {
        int requestCode = callbacks.size();
        callbacks.add(callback);
        return input -> {
            if (contract.kind == c.d_2.REQUEST_PERMISSION) {
                requestPermissions(new String[]{input}, requestCode);
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode >= 0 && requestCode < callbacks.size()) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            callbacks.get(requestCode).a(granted);
        }
    }
}
