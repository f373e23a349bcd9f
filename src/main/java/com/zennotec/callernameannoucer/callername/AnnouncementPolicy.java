package com.zennotec.callernameannoucer.callername;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.zennotec.callernameannoucer.R;

/**
 * Singleton. Nothing is announced while the battery is below the threshold that MainActivity's
 * battery dialog stores as "battry_precent_pref" (default 15). Without battery information it
 * allows announcing.
 */
public class AnnouncementPolicy {

    private static AnnouncementPolicy inst = new AnnouncementPolicy();

    private AnnouncementPolicy() {
    }

    public static AnnouncementPolicy getInstance() {
        return inst;
    }

    public boolean canAnnounce(Context context) {
        // A receiver's context may not register receivers, so the sticky broadcast is read through
        // the application context.
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return true;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return true;
        }
        int threshold = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE).getInt("battry_precent_pref", 15);
        return level * 100 / scale >= threshold;
    }

    /**
     * canAnnounce, with the app's power switch on.
     */
    public boolean isEnabled(Context context) {
        return canAnnounce(context)
                && AppSettings.getInstance().getBooleanPref(context.getString(R.string.pref_power_key), true, context);
    }
}
