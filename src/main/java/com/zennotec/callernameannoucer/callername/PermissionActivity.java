/*
 * Walks the user through three runtime permissions one at a time, in the fixed order RECEIVE_SMS,
 * CAMERA, READ_PHONE_STATE. checkAndRequestPermissions requests the first missing one.
 * onRequestPermissionsResult then either calls onPermissionsGranted once hasAllPermissions passes,
 * or loops back to request the next missing permission. A denial, or a saved "ALLOWED" flag in the
 * "camera_pref" preferences, shows a non-cancelable dialog whose ALLOW button restarts the loop
 * and whose DON'T ALLOW button finishes the activity. onPermissionsGranted is empty here, so
 * subclasses decide what follows.
 */
package com.zennotec.callernameannoucer.callername;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;

import com.zennotec.callernameannoucer.R;

/**
 * Activity that requests and verifies all the permissions needed.
 */
public class PermissionActivity extends Activity {

    Activity activity;
    /**
     * Evaluates to ".accesibility.MyAccessibilityService", a suffix meant to follow a package
     * name.
     */
    public String accessibilityServiceSuffix = "." + "accesibility" + "." + MyAccessibilityService.class.getSimpleName();

    public String packageName;
    /**
     * The set hasAllPermissions checks; it matches the three permissions
     * checkAndRequestPermissions walks through.
     */
    public final String[] permissions = new String[]
            {
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECEIVE_SMS

            };

    /**
     * Request code that onActivityResult answers by rechecking permissions.
     */
    public final int overlayRequestCode = 2000;
    int sdkVersion = Build.VERSION.SDK_INT;
    CoordinatorLayout coordinatorLayout;

    /**
     * Reads a boolean from the "camera_pref" file, false when the key is absent; when "ALLOWED" is
     * true, each request method shows the dialog instead of the system prompt.
     */
    public static Boolean readAllowedFlag(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("camera_pref", MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    private void showPermissionDialog() {

        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).create();

        dialog.setTitle("Alert");
        // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick one of
        // the two buttons.
        dialog.setCancelable(false);
        dialog.setMessage("App needs to access Permissions.");

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "DON'T ALLOW", new ExitPermissionListener());
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "ALLOW", new RetryPermissionListener());
        dialog.show();
    }

    private void requestCameraPermission() {

        // Does nothing when camera is already granted. Both rationale branches send the same
        // request with code 100, which onRequestPermissionsResult handles as the camera case.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if (readAllowedFlag(PermissionActivity.this, "ALLOWED")) {
                showPermissionDialog();
            } else {

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, android.Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{Manifest.permission.CAMERA},  100);
                    } else {
                        ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{Manifest.permission.CAMERA},  100);
                    }
                }
            }
        }
    }

    private void requestPhoneStatePermission() {

        // Same pattern as the camera request, using request code 120 for READ_PHONE_STATE.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            if (readAllowedFlag(PermissionActivity.this, "ALLOWED")) {
                showPermissionDialog();
            } else {

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                        ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},  120);
                    } else {
                        ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},  120);
                    }
                }
            }
        }
    }

    private void requestSmsPermission() {

        // Same pattern again, using request code 110 for RECEIVE_SMS.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {

            if (readAllowedFlag(PermissionActivity.this, "ALLOWED")) {
                showPermissionDialog();
            } else {

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, Manifest.permission.RECEIVE_SMS)) {
                        ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{Manifest.permission.RECEIVE_SMS},  110);
                    } else {
                        ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{Manifest.permission.RECEIVE_SMS},  110);
                    }
                }
            }
        }
    }

    //listeners

    class ExitPermissionListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Finishing closes this screen without the missing permission.
            finish();
        }
    }

    class RetryPermissionListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Passes back the layout saved by the last checkAndRequestPermissions call, restarting
            // the loop from the first missing permission.
            checkAndRequestPermissions(coordinatorLayout);
        }
    }


    /**
     * sets the activity to be used by the permission activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    /**
     * Requests the first permission that is still missing.
     */
    public void checkAndRequestPermissions(CoordinatorLayout mCoordinatorLayout) {

        // Stored only so the retry button and the result callback can pass it back into this
        // method.
        coordinatorLayout=mCoordinatorLayout;

        // The else-if chain issues at most one request per call; the next missing permission is
        // asked for from onRequestPermissionsResult once this one is granted. When all three are
        // granted, nothing happens.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {

            requestSmsPermission();

        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            requestCameraPermission();

        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            requestPhoneStatePermission();

        }
    }

    /**
     * checks if all the permissions are granted or not.
     */
    public boolean hasAllPermissions() {

        for (String permission : permissions) {

            // A single missing permission returns false at once.
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }

        return true;
    }

    /**
     * when all permissions have been granted.
     */
    public void onPermissionsGranted() {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == overlayRequestCode) {

            // Only code 2000 is handled; other results go no further than the superclass call.
            if (hasAllPermissions()) onPermissionsGranted();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActivity(this);
        packageName = getPackageName();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 100:
                // An empty grantResults, as when the request is interrupted, is treated like a
                // denial and shows the dialog.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Example: camera is granted while phone state is still missing, so the loop
                    // requests READ_PHONE_STATE next.
                    if (hasAllPermissions()) {
                        onPermissionsGranted();
                    } else {
                        checkAndRequestPermissions(coordinatorLayout);
                    }

                } else {
                    showPermissionDialog();
                }

                break;

            case 110:
                // After SMS is granted, a still-missing camera permission is requested next, since
                // checkAndRequestPermissions checks camera before phone state.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (hasAllPermissions()) {
                        onPermissionsGranted();
                    }else {
                        checkAndRequestPermissions(coordinatorLayout);
                    }

                } else {
                    showPermissionDialog();
                }

                break;

            case 120:
                // Same handling for READ_PHONE_STATE: a grant continues or completes the loop, and
                // a denial shows the dialog.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (hasAllPermissions()) {
                        onPermissionsGranted();
                    }else {
                        checkAndRequestPermissions(coordinatorLayout);
                    }

                } else {
                    showPermissionDialog();
                }

                break;
        }
    }
}
