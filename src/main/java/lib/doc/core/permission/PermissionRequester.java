/*
 * request checks all the permissions. If any is missing, it stores onGranted under a request code,
 * shows the description as a toast and asks the system. The answer comes in through
 * onRequestPermissionsResult, which takes the callback out and runs it only when every result is
 * granted. A refusal drops the callback without a call.
 */
package lib.doc.core.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * 权限申请: runs onGranted once every permission is held. The activity hands its
 * onRequestPermissionsResult on to this.
 */
public class PermissionRequester {
    /**
     * Maps request code to the waiting callback. Each entry is removed on its answer, granted or
     * not. A second request with the same key before the answer replaces the earlier callback.
     */
    public Map<Integer, Runnable> pending = new HashMap<>();

    public void request(Activity activity, String key, String description, String[] permissions, Runnable onGranted) {
        boolean granted = true;
        for (String permission : permissions) {
            // &= keeps checking every permission, and one missing permission makes granted false.
            granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onGranted.run();
            return;
        }
        // The key tells the requests apart as their request code.
        int requestCode = key.hashCode() & 0xffff;
        // The mask keeps the code in 0..65535, so it is never negative.
        pending.put(requestCode, onGranted);
        Toast.makeText(activity, description, Toast.LENGTH_LONG).show();
        activity.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        Runnable onGranted = pending.remove(requestCode);
        // An empty result array, as the system gives for an interrupted request, counts as no
        // answer. The callback is already removed by then.
        if (onGranted == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        onGranted.run();
    }
}
