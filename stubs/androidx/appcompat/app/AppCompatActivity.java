/*
 * Stand-in for AppCompat's AppCompatActivity, the base of every screen. It keeps only the
 * activity-result registry the screens use: registerForActivityResult hands back a launcher whose
 * result arrives through onRequestPermissionsResult.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;

public class AppCompatActivity extends Activity {

    private final List<ActivityResultCallback<Boolean>> callbacks = new ArrayList<>();

    /**
     * May be called while the activity is being constructed. The launcher's request code is the
     * callback's index, so each result reaches the callback that asked for it.
     */
    public final ActivityResultLauncher<String> registerForActivityResult(
            ActivityResultContracts.RequestPermission contract, ActivityResultCallback<Boolean> callback) {
        int requestCode = callbacks.size();
        callbacks.add(callback);
        return permission -> requestPermissions(new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode >= 0 && requestCode < callbacks.size()) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            callbacks.get(requestCode).onActivityResult(granted);
        }
    }
}
