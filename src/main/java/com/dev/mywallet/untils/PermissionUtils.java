/*
 * Wraps the runtime-permission flow for one Activity, which must also implement
 * PermissionResultCallback. check_permission filters out granted permissions, optionally shows a
 * rationale dialog, then requests the rest. The activity must forward its own
 * onRequestPermissionsResult here, which turns the system's answer into exactly one callback.
 * request_code is passed through unchanged so the activity can tell its requests apart.
 */
package com.dev.mywallet.untils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for runtime permissions on behalf of an Activity that implements PermissionResultCallback,
 * and reports the outcome to it.
 */
public class PermissionUtils {

    private Activity current_activity;
    private PermissionResultCallback permissionResultCallback;

    public PermissionUtils(Activity activity) {
        this.current_activity = activity;
        // The cast throws ClassCastException at construction if the activity does not implement
        // the callback interface.
        this.permissionResultCallback = (PermissionResultCallback) activity;
    }

    /**
     * Requests those of permissions that are not granted yet, after showing rationale when the
     * system says it should be shown. All already granted: PermissionGranted(request_code).
     */
    public void check_permission(ArrayList<String> permissions, String rationale, final int request_code) {
        // Final so that the dialog's OK listener can still request exactly this filtered list
        // later.
        final ArrayList<String> needed = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(current_activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
                // A single permission that wants a rationale is enough to show the dialog once for
                // the whole batch.
                if (ActivityCompat.shouldShowRequestPermissionRationale(current_activity, permission)) {
                    showRationale = true;
                }
            }
        }

        // Nothing to ask, so success is reported at once without a system dialog. An empty input
        // list lands here too.
        if (needed.isEmpty()) {
            permissionResultCallback.PermissionGranted(request_code);
            return;
        }

        // Cancelling the rationale reports denial without ever calling the system. OK proceeds to
        // the real request.
        if (showRationale) {
            new AlertDialog.Builder(current_activity)
                    .setMessage(rationale)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request(needed, request_code);
                        }
                    })
                    .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionResultCallback.PermissionDenied(request_code);
                        }
                    })
                    .show();
        } else {
            request(needed, request_code);
        }
    }

    private void request(ArrayList<String> needed, int request_code) {
        ActivityCompat.requestPermissions(current_activity, needed.toArray(new String[needed.size()]), request_code);
    }

    /**
     * Forwarded from the activity. All granted: PermissionGranted; some: PartialPermissionGranted
     * with the granted ones; none: NeverAskAgain when the system will no longer ask for one of
     * them, else PermissionDenied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> granted = new ArrayList<>();
        boolean neverAskAgain = false;
        // Bounded by both arrays, so a length mismatch cannot index past either one. An
        // interrupted request arrives with empty arrays and ends in PermissionDenied.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(current_activity, permissions[i])) {
                neverAskAgain = true;
            }
        }

        // The length check keeps an empty result from counting as all granted. Example: three
        // requested and two granted means PartialPermissionGranted with those two. Three requested
        // and none granted, one of them blocked, means NeverAskAgain.
        if (grantResults.length > 0 && granted.size() == grantResults.length) {
            permissionResultCallback.PermissionGranted(requestCode);
        } else if (!granted.isEmpty()) {
            permissionResultCallback.PartialPermissionGranted(requestCode, granted);
        } else if (neverAskAgain) {
            permissionResultCallback.NeverAskAgain(requestCode);
        } else {
            permissionResultCallback.PermissionDenied(requestCode);
        }
    }

    public interface PermissionResultCallback {
        void PermissionGranted(int request_code);

        void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions);

        void PermissionDenied(int request_code);

        void NeverAskAgain(int request_code);
    }
}
