/*
 * Handles incoming SMS broadcasts. It rebuilds the message from its PDUs and stores the sender's
 * contact name and the joined body in static fields that SMSServices reads. It then restarts
 * SMSServices when the announcement policy and the ringer-mode preferences allow it. Finally, it
 * swaps in a new call-state listener that starts or stops SMSServices when a call goes off-hook.
 * State that must outlive one broadcast is kept static, since each broadcast reaches a fresh
 * receiver instance.
 */
package com.zennotec.callernameannoucer.callername.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.zennotec.callernameannoucer.callername.AnnouncementPolicy;
import com.zennotec.callernameannoucer.callername.service.CallServices;
import com.zennotec.callernameannoucer.callername.service.SMSServices;

public class SMSReceiver extends BroadcastReceiver {

    Intent smsServiceIntent;
    Intent callServiceIntent;
    Context context;
    /**
     * Emptied before the PDUs are read, so text from an earlier message never carries over into
     * the next one.
     */
    public static String smsBody = "";
    /**
     * Set from the sender of the first PDU only, and stays null until a message has been handled.
     */
    public static String callerName = null;
    final SmsManager smsManager = SmsManager.getDefault();
    AudioManager audioManager;
    private SharedPreferences prefs;
    /**
     * The call-state listener of the latest message; static because each broadcast gets a new
     * receiver.
     */
    static PhoneStateListener callStateListener;

    /**
     * Returns the display name of the first phone-lookup match, or "Unknown" when there is none.
     * SMSServices checks for that word to switch to its unknown-number wording.
     */
    public String lookupContactName(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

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

    @Override
    public void onReceive(Context context, Intent intent) {

        callServiceIntent = new Intent(context, CallServices.class);
        smsServiceIntent = new Intent(context, SMSServices.class);

        // Must be set before lookupContactName runs, because that method reads this field.
        this.context = context;

        Bundle bundle = intent.getExtras();
        prefs = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        intent.getExtras().getString("incoming_number");


        if (bundle != null) {
            try {
                // A long SMS arrives as several PDUs. Each part is decoded, but the name lookup
                // runs once, on the first part.
                Object[] pdu = (Object[]) bundle.get("pdus");
                SmsMessage[] msg = new SmsMessage[pdu.length];
                smsBody = "";

                for (int i = 0; i < msg.length; i++) {

                    // From API 23, createFromPdu takes the "format" extra; below that, the
                    // one-argument form is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        msg[i] = SmsMessage.createFromPdu((byte[]) pdu[i], bundle.getString("format"));
                    } else {
                        msg[i] = SmsMessage.createFromPdu((byte[]) pdu[i]);
                    }
                    if (i == 0) {
                        callerName = lookupContactName(msg[i].getDisplayOriginatingAddress());
                    }

                    // Parts are joined as they are, so "see " + "you" stays "see you".
                    smsBody += msg[i].getDisplayMessageBody();
                }
                // Stopping before starting forces onDestroy and then a new onCreate. That gives a
                // fresh TextToSpeech whose onInit announces the new message, even if an earlier
                // announcement is still playing.
                if (AnnouncementPolicy.getInstance().canAnnounce(context)) {
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:

                            if (prefs.getBoolean("AnnouncewhileSilentMode", false)) {
                                context.stopService(new Intent(context, SMSServices.class));
                                context.startService(new Intent(context, SMSServices.class));
                            }
                            break;

                        case AudioManager.RINGER_MODE_VIBRATE:
                            if (prefs.getBoolean("AnnouncewhileVibrationMode", false)) {
                                context.stopService(new Intent(context, SMSServices.class));
                                context.startService(new Intent(context, SMSServices.class));
                            }
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            context.stopService(new Intent(context, SMSServices.class));
                            context.startService(new Intent(context, SMSServices.class));
                            break;
                    }
                }
            } catch (Exception e) {
                // Any failure while decoding or starting, such as a missing pdus extra, is printed
                // and skips the announcement. The listener below is still replaced.
                e.printStackTrace();
            }
        }

        // Every SMS received replaces the call-state listener of the one before. On OFFHOOK it
        // starts or stops SMSServices depending on announceWhenCallReceived.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Unregistering the old listener first leaves only one listener active, so each off-hook
        // triggers a single start or stop.
        if (callStateListener != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        callStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {

                    case TelephonyManager.CALL_STATE_OFFHOOK:

                        // Example: with announceWhenCallReceived on, answering a call starts
                        // SMSServices. With it off, the service is stopped, and its onDestroy cuts
                        // off any SMS being read.
                        if (prefs.getBoolean("announceWhenCallReceived", false)) {
                            // The listener keeps this receiver's prefs, context and intents
                            // reachable after onReceive returns, for as long as it stays
                            // registered.
                            context.startService(smsServiceIntent);
                        } else {
                            context.stopService(smsServiceIntent);
                        }
                        break;
                }
            }
        };
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
