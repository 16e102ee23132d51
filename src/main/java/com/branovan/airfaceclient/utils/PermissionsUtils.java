package com.branovan.airfaceclient.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the outcome once per request through
 * IPermissionsResult.
 */
public class PermissionsUtils {

    private static final int REQUEST_CODE = 100;
    private static PermissionsUtils permissionsUtils;
    private IPermissionsResult mPermissionsResult;
    /**
     * True from sending a request until its answer arrives.
     */
    private boolean requesting = false;
    /**
     * True after an answer was reported. The activity resumes right after the permission dialog
     * closes and checks again; that check is skipped so the result is not reported twice.
     */
    private boolean answered = false;

    private PermissionsUtils() {
    }

    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        if (requesting) {
            // A request is still open; its answer goes to the newest listener.
            mPermissionsResult = permissionsResult;
            return;
        }
        if (answered) {
            answered = false;
            return;
        }
        List<String> mPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }
        if (mPermissionList.size() > 0) {
            mPermissionsResult = permissionsResult;
            requesting = true;
            ActivityCompat.requestPermissions(context, mPermissionList.toArray(new String[0]), REQUEST_CODE);
        } else {
            permissionsResult.passPermissons();
        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || !requesting) {
            return;
        }
        requesting = false;
        answered = true;
        boolean hasPermissionDismiss = grantResults.length == 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                hasPermissionDismiss = true;
            }
        }
        IPermissionsResult result = mPermissionsResult;
        mPermissionsResult = null;
        if (result == null) {
            return;
        }
        if (hasPermissionDismiss) {
            result.forbitPermissons();
        } else {
            result.passPermissons();
        }
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
