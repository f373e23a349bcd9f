/*
 * Holds one shared instance with app-wide helpers: boolean preference reads, an SDK-level check,
 * and starting the notification service only when a named service is not already running. The
 * SharedPreferences handle is opened lazily from whichever Context first reaches a preference
 * method, and it is reused after that. Three permission arrays group camera with SMS or
 * phone-state permissions for callers that request them together.
 */
package com.zennotec.callernameannoucer.callername;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.zennotec.callernameannoucer.R;

public class AppSettings {

    /**
     * Null until the first getBooleanPref or hasPref call, which opens the private preference file
     * named by R.string.app_pref_name.
     */
    SharedPreferences prefs;
    private static AppSettings inst = new AppSettings();
    public final String[] cameraPermissions={Manifest.permission.CAMERA};
    public final String[] cameraAndSmsPermissions={Manifest.permission.CAMERA, Manifest.permission.RECEIVE_SMS};
    public final String[] cameraAndPhonePermissions={Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return inst;
    }


    public Boolean getBooleanPref(String key,boolean defValue,Context ctx)
    {
        if(prefs==null)
        {
            prefs=ctx.getSharedPreferences(ctx.getString(R.string.app_pref_name), Context.MODE_PRIVATE);
        }
        return prefs.getBoolean(key,defValue);
    }
    public boolean hasPref(String key,Context ctx)
    {
        if(prefs==null)
        {
            prefs=ctx.getSharedPreferences(ctx.getString(R.string.app_pref_name), Context.MODE_PRIVATE);
        }
        return prefs.contains(key);
    }

    public boolean isPreMarshmallow(){
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    public void startNotificationService(String smsOrNotification,Context ctx,String serviceName)
    {
            // Starts Notficationservice with smsOrNotification under the R.string.feature_type
            // key, but only when isServiceRunning finds no running service with the given name.
            if(!getInstance().isServiceRunning(ctx,serviceName))
            {
                ctx.startService(new Intent(ctx, Notficationservice.class).putExtra(ctx.getString(R.string.feature_type), smsOrNotification));
            }
    }

    public boolean isServiceRunning(Context ctx,String serviceName) {

        try {
            // Builds the fully qualified class name to match; for example, serviceName "X" in
            // package p gives "p.services.X".
            String id = ctx.getPackageName() + ".services." + serviceName;
            ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (id.equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
