package android.support.v4.a;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/** Stand-in (shortened name) that hands on to the support library's ActivityCompat. */
public class a {
    /** shouldShowRequestPermissionRationale. */
    public static boolean a(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /** requestPermissions. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
