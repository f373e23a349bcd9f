/*
 * Reads out an incoming SMS once TextToSpeech is ready. It speaks the sender name, the message
 * text, or both, taken from the static fields SMSReceiver filled, using the phrases and voice
 * settings in the SpeakCallerName preferences. While the text is being read, a notification that
 * opens StopSmsSpeakingServices is shown. It is cancelled when the utterance with the matching id
 * finishes, or on a shake, which also stops speech and the service. onCreate registers a
 * VolumeObserver on system settings and a shake detector, and onDestroy removes both. Nothing here
 * stops the service after speaking.
 */
package com.zennotec.callernameannoucer.callername.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.zennotec.callernameannoucer.R;
import com.zennotec.callernameannoucer.callername.StopSmsSpeakingServices;
import com.zennotec.callernameannoucer.callername.ShakeDetector;
import com.zennotec.callernameannoucer.callername.VolumeObserver;
import com.zennotec.callernameannoucer.callername.receiver.SMSReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SMSServices extends Service implements
        TextToSpeech.OnInitListener,
        TextToSpeech.OnUtteranceCompletedListener, ShakeDetector.ShakeListener {
    private Context context;
    private SharedPreferences prefs;
    String beforeMessageText;
    String afterMessageText;
    private TextToSpeech tts;
    /**
     * Static and public. It is assigned in onCreate and again before each notify.
     */
    public static NotificationManager notificationManager;
    /**
     * Used both as the utterance id (the string "111") and as the PendingIntent request code. That
     * shared value ties a finished utterance to cancelling this notification.
     */
    public int notificationId = 111;
    private VolumeObserver settingsObserver;
    private ShakeDetector shakeDetector;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        prefs = this.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        beforeMessageText = prefs.getString("before_sms_announcment_pref", "You have a message from");
        afterMessageText = prefs.getString("after_sms_announcment_pref", "and the message is");

        tts = new TextToSpeech(this, this);
        // Watches all of Settings.System, including descendant URIs, for as long as the service
        // lives.
        settingsObserver = new VolumeObserver(SMSServices.this, new Handler());
        getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, settingsObserver);

        shakeDetector = new ShakeDetector(this) {

        };
        SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        shakeDetector.register(mSensorManager);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Speaking happens in onInit, not here. That is why SMSReceiver stops and then starts the
        // service: a new message gets a fresh onInit.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        shakeDetector.unregister();
        try {

            // An IllegalStateException from unregistering is printed, and super.onDestroy still
            // runs.
            getContentResolver().unregisterContentObserver(settingsObserver);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            try {
                // The old completed-listener is used at API 15 and below, and the progress
                // listener above that. Either is set before any speak, so the first utterance's
                // completion is seen.
                if (android.os.Build.VERSION.SDK_INT <= 15) {
                    tts.setOnUtteranceCompletedListener(this);
                } else {
                    tts.setOnUtteranceProgressListener(new SmsUtteranceListener());

                }

                Locale locale = new Locale(prefs.getString("key1", "eng"));
                int result = tts.isLanguageAvailable(locale);
                if (result != TextToSpeech.LANG_AVAILABLE) {
                    //Language is not available.
                    Intent installIntent = new Intent();
                    installIntent.setAction(
                            TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    ArrayList<String> consts = new ArrayList<String>();
                    consts.add(prefs.getString("key1", "eng"));
                    installIntent.putStringArrayListExtra(TextToSpeech.Engine.EXTRA_CHECK_VOICE_DATA_FOR, consts);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(installIntent);

                }


                if (android.os.Build.VERSION.SDK_INT <= 23) {
                    tts.setLanguage(locale);
                } else {
                    tts.setLanguage(locale);
                }

                // Example: with "sms" on and smsContent off, only the sender is announced. With
                // both on, announceSms speaks twice with QUEUE_FLUSH, and the full utterance
                // replaces the name-only one.
                boolean smsBody = prefs.getBoolean("smsContent", false);
                if (prefs.getBoolean("sms", false) || smsBody) {

                    announceSms();
                }

                if (result == TextToSpeech.LANG_MISSING_DATA) {
                    Intent installIntent = new Intent();
                    installIntent.setAction(
                            TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(installIntent);
                }

            } catch (Exception ex) {
                ex.printStackTrace();

            }

        } else if (status == TextToSpeech.ERROR) {
            Log.i("Not Initialize: ", "Text-To-Speech engine");
        }
    }

    private void announceSms() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, notificationId + "");
            if (prefs.getBoolean("sms", false)) {
                // If SMSReceiver never set the name, it is null, equalsIgnoreCase throws, and the
                // catch prints the error, so nothing is spoken.
                String callerName = SMSReceiver.callerName;

                if (callerName.equalsIgnoreCase("Unknown")) {
                    String unknown = getResources().getString(R.string.unknown_number);

                    tts.setSpeechRate(prefs.getFloat("rate", 1));
                    tts.setPitch(prefs.getFloat("pitch", 1));

                    // Hyphens become spaces in the spoken name or unknown-number text, so
                    // "Anne-Marie" is passed as "Anne Marie".
                    tts.speak(beforeMessageText + " " + unknown.replace("-", " "), TextToSpeech.QUEUE_FLUSH, params);

                } else {

                    tts.setSpeechRate(prefs.getFloat("rate", 1));
                    tts.setPitch(prefs.getFloat("pitch", 1));
                    tts.speak(beforeMessageText + " " + callerName.replace("-", " "), TextToSpeech.QUEUE_FLUSH, params);
                }
            }
            if (prefs.getBoolean("smsContent", false)) {
                String callerName = SMSReceiver.callerName;
                String smsContent = SMSReceiver.smsBody;
                if (callerName.equalsIgnoreCase("Unknown")) {
                    String unknown = getResources().getString(R.string.unknown_number);

                    tts.setSpeechRate(prefs.getFloat("rate", 1));
                    tts.setPitch(prefs.getFloat("pitch", 1));
                    tts.speak(beforeMessageText + "  " + unknown.replace("-", " ") + " " + afterMessageText + " " + smsContent, TextToSpeech.QUEUE_FLUSH, params);
                    // Posted right after speak is queued, so it shows while the text is read. The
                    // utterance carries the same id, so finishing it cancels the notification.
                    showSpeakingNotification();

                } else {
                    tts.setSpeechRate(prefs.getFloat("rate", 1));
                    tts.setPitch(prefs.getFloat("pitch", 1));

                    tts.speak(beforeMessageText + " " + callerName.replace("-", " ") + " " + afterMessageText + " " + smsContent, TextToSpeech.QUEUE_FLUSH, params);

                    showSpeakingNotification();
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tapping opens StopSmsSpeakingServices with a back stack built from that activity's declared
     * parents. FLAG_UPDATE_CURRENT with notificationId reuses a single PendingIntent across
     * messages. Notifying with the same id replaces an earlier notification rather than adding
     * another.
     */
    @TargetApi(23)
    public void showSpeakingNotification() {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.announcing))
                        .setContentText(getResources().getString(R.string.remove_tab))
                        .setAutoCancel(true);
        Intent intent = new Intent(this, StopSmsSpeakingServices.class);

// This ensures that navigating backward from the Activity leads out of
// your app to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
// Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(StopSmsSpeakingServices.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notif = mBuilder.build();
        // FLAG_ONLY_ALERT_ONCE stops a replacing notification from sounding or vibrating again.
        // FLAG_AUTO_CANCEL removes it when tapped.
        notif.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notif);
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        // Reached only at API 15 and below, where onInit registers this service as the completed
        // listener.
        if (utteranceId.equals(notificationId + "")) {
            notificationManager.cancel(notificationId);
        }

    }

    /**
     * Shaking stops speech at once, removes the notification and stops the service, unless
     * shake_device is off (it is on by default).
     */
    @Override
    public void onShake() {
        try {
            if (prefs.getBoolean("shake_device", true)) {
                if (tts != null) {
                    // stop cuts speech off at once, before the service is torn down.
                    tts.stop();
                    tts.shutdown();
                }
                notificationManager.cancel(notificationId);

                stopSelf();
            }
        } catch (Exception e2) {
        }

    }

    class SmsUtteranceListener extends UtteranceProgressListener {
        @Override
        public void onStart(String utteranceId) {
            //Do nothing here
        }

        @Override
        public void onDone(String utteranceId) {
            // Name-only utterances share the id, so they also cancel. Cancelling when no
            // notification is posted does nothing.
            if (utteranceId.equals(notificationId + "")) {
                notificationManager.cancel(notificationId);
                Log.d("testing", utteranceId);
            }
        }

        @Override
        @Deprecated
        public void onError(String utteranceId) {
        }

    }
}
