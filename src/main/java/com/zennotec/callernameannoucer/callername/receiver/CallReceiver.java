/*
 * Reacts to phone-state broadcasts. On ringing, it looks up the caller's contact name and stores
 * it in the static callerName, where CallServices reads it. It then starts CallServices when the
 * ringer mode and the saved preferences allow it. On idle or off-hook, it stops the service and
 * records in the SpeakCallerName preferences whether a call is in progress. That CALL_STATUS flag
 * tells a ringing that arrives during an active call apart from a first call. Only
 * announceWhenCallReceived decides whether such a call is announced.
 */
package com.zennotec.callernameannoucer.callername.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.zennotec.callernameannoucer.callername.AnnouncementPolicy;
import com.zennotec.callernameannoucer.callername.service.CallServices;
import com.zennotec.callernameannoucer.callername.service.SMSServices;

import java.util.List;

public class CallReceiver extends BroadcastReceiver {

    /**
     * CallServices reads this each time it speaks. It is reset to an empty string only for a state
     * other than ringing, idle and off-hook.
     */
    public static String callerName;
    static int handledCount = 1;

    /**
     * Set at the start of onReceive. lookupContactName reads it, so it cannot be used before
     * onReceive has run.
     */
    Context context;
    Intent smsServiceIntent;
    Intent callServiceIntent;
    private AudioManager audioManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor statusEditor;
    private List<ActivityManager.RunningServiceInfo> runningServices;


    //Flag to check active calls
    private void setCallStatus(boolean call_active, Context context) {

        // commit writes synchronously, so the isCallActive check in the next broadcast already
        // sees the new value.
        statusEditor = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE).edit();
        statusEditor.putBoolean("CALL_STATUS", call_active);
        statusEditor.commit();
    }//Flag to check active calls

    private boolean isCallActive(Context context) {
        // Defaults to false, so before any off-hook has been recorded a ringing call counts as a
        // first call.
        return context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE).getBoolean("CALL_STATUS", false);
    }

    /**
     * Queries the contacts phone-lookup table for the number and returns the display name of the
     * first row. It returns "Unknown" when there is no row or the cursor is null. CallServices
     * compares against that word, ignoring case, to choose the unknown-caller phrase.
     */
    public String lookupContactName(String number) {

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));


        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME},
                null, null, null);

        String contactName = "Unknown";

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        if (cursor != null) {
            cursor.close();
        }

        return contactName;
    }

    /**
     * Matches CallServices by its fully qualified class name among the running services. Any
     * exception from the system call is printed and treated as not running.
     */
    public boolean isCallServiceRunning(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            runningServices = manager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo service : runningServices) {

                if (CallServices.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (
                Exception ex)

        {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Only starts the service when it is not listed as running, so a ring during an ongoing
     * announcement does not restart it.
     */
    public void startCallService(Context context) {
        if (!isCallServiceRunning(context)) {
            context.startService(new Intent(context, CallServices.class));
        }
    }


    /**
     * Only stops when the service is listed, so idle and off-hook broadcasts with nothing running
     * do nothing here.
     */
    public void stopCallService(Context context) {

        if (isCallServiceRunning(context)) {
            context.stopService(new Intent(context, CallServices.class));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        prefs = this.context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        callServiceIntent = new Intent(this.context, CallServices.class);
        smsServiceIntent = new Intent(this.context, SMSServices.class);

        handledCount = 1;
        // Assumes the intent has extras. getString returns null when the incoming_number extra is
        // absent.
        String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        String number = intent.getExtras().getString("incoming_number");
        this.context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            callerName = lookupContactName(number);
            // Example: on a first call with the ringer on vibrate and AnnouncewhileVibrationMode
            // off, nothing starts. With a normal ringer, the service starts whenever the policy
            // allows. If the policy refuses on a first call, the else branch also does nothing,
            // because isCallActive is false.
            if (!isCallActive(context) && AnnouncementPolicy.getInstance().canAnnounce(context)) {
                switch (audioManager.getRingerMode()) {

                    case AudioManager.RINGER_MODE_VIBRATE:
                        if (prefs.getBoolean("AnnouncewhileVibrationMode", false)) {
                            startCallService(context);
                        }
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        startCallService(context);
                        break;

                    case AudioManager.RINGER_MODE_SILENT:
                        if (prefs.getBoolean("AnnouncewhileSilentMode", false)) {
                            startCallService(context);
                        }
                        break;
                }
            } else if (isCallActive(context)) {

                if (prefs.getBoolean("announceWhenCallReceived", false)) {
                    startCallService(context);
                }
            }
        } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            // Idle ends any announcement and clears the flag, so the next ringing is handled as a
            // first call.
            stopCallService(this.context);
            setCallStatus(false, context);

        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            // Answering stops the announcement and sets the flag that the next ringing will check.
            stopCallService(this.context);
            setCallStatus(true, context);
        } else {
            // Any other state clears the stored name as well as stopping the service.
            callerName = "";
            stopCallService(this.context);

        }


    }

}
