package android.support.v4.b;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/** Stand-in (shortened name) that hands on to the support library's ContextCompat. */
public class a_2 {
    /** checkSelfPermission. */
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
