/*
 * Implements the AndroidX callback for runtime permission results; each of its two methods throws
 * a NullPointerException when called.
 */
package app.permissions;

import androidx.core.app.ActivityCompat;

public class PermissionResultHandler implements ActivityCompat.OnRequestPermissionsResultCallback {
    public int getRequestCode() {
        throw null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        throw null;
    }
}
