/*
 * Watches accessibility events and, for notifications posted by apps the user has switched on,
 * asks AppSettings to start Notficationservice so the notification is announced. An event passes a
 * chain of gates in order. System and System UI packages are dropped first. Then come the per-app
 * preference, the global notification-apps switch, the AnnouncementPolicy check, a Notification
 * payload, a stored preference for the package, and finally the preference for the current ringer
 * mode. onServiceConnected narrows delivery to notification state changes.
 */
package com.zennotec.callernameannoucer.callername;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.zennotec.callernameannoucer.R;

public class MyAccessibilityService extends AccessibilityService
{

    int lastEventType = -1;

    /**
     * Events from these two packages are ignored before any preference is read.
     */
    private final String systemPackage = "android";
    private final String systemUiPackage = "com.android.systemui";

    private final String simpleClassName = MyAccessibilityService.class.getSimpleName();

    /**
     * Each ringer mode maps to its own boolean preference with its own default: normal and vibrate
     * default to announcing, while silent defaults to staying quiet. For example, in silent mode
     * with no stored value the result is false. Any mode other than these three also returns
     * false.
     */
    private boolean isNotifiableInRingerMode(Context c)
    {
        // determine which ringer mode we're in
        AudioManager audio = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        switch (audio.getRingerMode())
        {
            case AudioManager.RINGER_MODE_NORMAL:
                // read the user's preference for this ringer mode
                return AppSettings.getInstance().getBooleanPref(c.getString(R.string.pref_normal_mode_key), true, c);

            case AudioManager.RINGER_MODE_VIBRATE:
                // read the user's preference for this ringer mode
                return AppSettings.getInstance().getBooleanPref(c.getString(R.string.pref_vibrate_key), true, c);

            case AudioManager.RINGER_MODE_SILENT:
                // read the user's preference for this ringer mode
                return AppSettings.getInstance().getBooleanPref(c.getString(R.string.pref_silent_key), false, c);
        }

        // unrecognized ringer mode
        return false;
    }


    @Override
    public void onAccessibilityEvent(AccessibilityEvent event)
    {
        int eventType = event.getEventType();

        String packageName = (String) event.getPackageName();

        if (packageName.equals(systemPackage) || packageName.equals(systemUiPackage))
        {
            return;
        }

        // The preference key is the package name itself, with false passed as the default, so a
        // package with nothing stored under its name does not pass this gate.
        boolean notificationAnnouncementEnabled = AppSettings.getInstance().getBooleanPref(packageName, false, getApplicationContext());

        AppSettings.getInstance().getBooleanPref(getString(R.string.pref_power_key), true, getApplicationContext());

        AppSettings.getInstance().getBooleanPref(getString(R.string.pref_sms_key), true, getApplicationContext());

        //is notification apps are enabled
        boolean notificationAppEnabled = AppSettings.getInstance().getBooleanPref(getString(R.string.pref_notification_apps_status), true, getApplicationContext());

        if (notificationAnnouncementEnabled && notificationAppEnabled)
        {
            if (AnnouncementPolicy.getInstance().isEnabled(getApplicationContext()))
            {
                // only react to notifications
                if (event.getParcelableData() instanceof Notification)
                {
                    if (AppSettings.getInstance().hasPref(packageName, getApplicationContext()))
                    {
                        // Check if we should announce for this ringer mode, based on user preferences

                        if (isNotifiableInRingerMode(getApplicationContext()))
                        {

                            // Only TYPE_NOTIFICATION_STATE_CHANGED starts the announcement; any
                            // other type falls through to the empty default.
                            switch (eventType)
                            {
                                case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                                {
                                    Log.e("Package Found", packageName);

                                    if (AppSettings.getInstance().isPreMarshmallow())
                                    {
                                        AppSettings.getInstance().startNotificationService(AnnouncementType.NOTIFICATION.name(),getApplicationContext(), Notficationservice.class.getSimpleName());

                                    }
                                    else
                                    {

                                        AppSettings.getInstance().startNotificationService(AnnouncementType.NOTIFICATION.name(),getApplicationContext(), Notficationservice.class.getSimpleName());

                                    }
                                    break;
                                }

                                default:
                                    break;

                            }
                        }

                    }
                }

            }
        }
    }

    @Override
    public void onInterrupt()
    {
    }

    @Override
    protected void onServiceConnected()
    {
        super.onServiceConnected();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // These values replace any XML configuration. Only notification state changes are
        // delivered, and notificationTimeout sets 100 ms as the minimum gap between two events of
        // that type.
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        info.notificationTimeout = 100;

        setServiceInfo(info);

    }



    private static Camera camera = null;


}
