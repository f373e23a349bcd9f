/*
 * Speaks the caller name saved by CallReceiver through TextToSpeech, repeats it a set number of
 * times and then stops itself. onCreate reads the announcement settings, starts the engine and
 * registers a shake detector. Once the engine reports success, onInit sets the language and runs
 * the first announcement if the "call" preference is on. Each finished utterance makes
 * SpeechProgressListener either start a thread that waits delayMillis and speaks again, or stop
 * the service. When volume lowering is on, the saved ring volume is written back between repeats,
 * on a TTS error, and three seconds after destruction.
 */
package com.zennotec.callernameannoucer.callername.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import com.zennotec.callernameannoucer.R;
import com.zennotec.callernameannoucer.callername.ShakeDetector;
import com.zennotec.callernameannoucer.callername.receiver.CallReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CallServices extends Service implements
        TextToSpeech.OnInitListener,
        TextToSpeech.OnUtteranceCompletedListener, ShakeDetector.ShakeListener {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    String beforeAnnouncement;
    String afterAnnouncement;
    boolean duckVolume;
    boolean allowVolumeLower;
    Context context;
    int repeatCount;
    int delayMillis;
    /**
     * Runs one announcement and then reattaches the progress listener. Both the first announcement
     * and every repeat go through it.
     */
    private Runnable speakTask = new SpeakTask();
    /**
     * Counts announcements. With the default repeatCount of 3, the name is spoken 3 times in all:
     * once at init, then once more while repeatIndex is 1 and 2.
     */
    int repeatIndex = 1;
    int previousVolume = 1;
    /**
     * Ring volume captured before lowering; restoreRingVolume writes it back.
     */
    int savedVolume;
    private SharedPreferences prefs;
    private ShakeDetector shakeDetector;


    // Saves the ring volume and lowers it while the announcement is spoken
    @TargetApi(Build.VERSION_CODES.M)
    private void lowerRingVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        previousVolume = savedVolume;

        System.out.println("Music Volume:" + currentVolume);
        if (duckVolume) {

            audioManager.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_RING, savedVolume, 0);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // Announcing is driven by onInit, not by start commands, so repeated startService calls do
        // not speak again. START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    /**
     * Waits 3000 ms on its own thread, so onDestroy does not block before the ring volume is
     * written back.
     */
    class VolumeRestoreThread extends Thread {
        public void run() {
            try {
                sleep(3000);
                if (allowVolumeLower) {
                    restoreRingVolume();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void attachUtteranceListener() {
        // At API 15 and below no listener is attached here, so onDone never runs and no repeats
        // are scheduled.
        if (android.os.Build.VERSION.SDK_INT > 15) {
            tts.setOnUtteranceProgressListener(new SpeechProgressListener());
        }
    }

    @Override
    public void onShake() {
        try {
            // shake_device defaults to true. stopSelf leads to onDestroy, which stops the speech
            // and later restores the volume. Exceptions here are swallowed.
            if (prefs.getBoolean("shake_device", true)) {
                stopSelf();
            }
        } catch (Exception e2) {
        }
    }

    public void speakCallerName() {
        try {
            // Read at speak time, so every repeat uses the name from the latest ringing call. If
            // no ring has set it yet, it is null, equalsIgnoreCase throws, and the catch prints
            // the error, so nothing is spoken.
            String callerName = CallReceiver.callerName;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceId");

            allowVolumeLower = prefs.getBoolean("allowVolumeLower", false);

            if (callerName.equalsIgnoreCase("Unknown")) {

                String unknownCaller = getResources().getString(R.string.an_unknown) + " ";

                if (allowVolumeLower) {
                    lowerRingVolume();
                } else {
                    Log.d("Volumer", "False");
                }
                // Rate and pitch are reapplied before every speak, so changed settings take effect
                // from the next repeat. A value of 1 is the normal rate and pitch.
                tts.setSpeechRate(prefs.getFloat("rate", 1));
                tts.setPitch(prefs.getFloat("pitch", 1));
                // With the default phrases, the text is "Excuse me " plus the an_unknown text plus
                // "is trying to reach you ", joined by spaces. QUEUE_FLUSH drops anything still
                // queued. The fixed utterance id lets the listener see each finished repeat.
                tts.speak(beforeAnnouncement + " " + unknownCaller + " " + afterAnnouncement, TextToSpeech.QUEUE_FLUSH, params);
            } else {
                if (allowVolumeLower) {
                    lowerRingVolume();
                } else {
                    Log.d("Volumer", "False");
                }

                tts.setSpeechRate(prefs.getFloat("rate", 1));
                tts.setPitch(prefs.getFloat("pitch", 1));
                tts.speak(beforeAnnouncement + " " + callerName + " " + afterAnnouncement, TextToSpeech.QUEUE_FLUSH, params);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    class SpeakTask implements Runnable {
        public void run() {
            speakCallerName();
            attachUtteranceListener();
        }
    }

    public void restoreRingVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        audioManager.setStreamVolume(AudioManager.STREAM_RING, savedVolume, 0);
    }

    @Override
    public void onCreate() {
        context = this;
        tts = new TextToSpeech(this, this);
        // Always true, so lowerRingVolume drops the ring to level 1 instead of keeping
        // savedVolume.
        duckVolume = true;
        prefs = this.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        // Read once per service instance; defaults are 2000 ms between repeats and 3 announcements.
        // Changes apply from the next call.
        delayMillis = prefs.getInt("DelayInMilliSeconds", 2 * 1000);
        repeatCount = prefs.getInt("RepeatSpeakCount", 3);
        beforeAnnouncement = prefs.getString("Before_announcment_pref", "Excuse me ");
        afterAnnouncement = prefs.getString("After_announcment_pref", "is trying to reach you ");
        // An anonymous subclass with no overrides. This service is passed as the listener, so
        // onShake runs on shakes until onDestroy unregisters the detector.
        shakeDetector = new ShakeDetector(this) {

        };
        SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        shakeDetector.register(mSensorManager);
    }

    class SpeechProgressListener extends UtteranceProgressListener {
        @Override
        public void onDone(String utteranceId) {
            if (repeatIndex < repeatCount) {
                new RepeatSpeakThread().start();
            } else {
                // Stopping through context leads to onDestroy, the same as stopSelf.
                context.stopService(new Intent(context, CallServices.class));
            }
        }

        @Override
        public void onError(String utteranceId) {
            // On a TTS error a lowered volume is restored at once, and no repeat is scheduled.
            if (allowVolumeLower) {
                restoreRingVolume();
            }
        }

        @Override
        public void onStart(String utteranceId) {

        }

        class RepeatSpeakThread extends Thread {
            public void run() {
                try {
                    // Incremented before speaking, so the onDone for this repeat compares the
                    // updated count.
                    repeatIndex++;
                    if (allowVolumeLower) {
                        // The ring plays at its saved level during the delay. speakCallerName
                        // lowers it again just before the next speak.
                        restoreRingVolume();
                    }

                    sleep(delayMillis);
                    // Runs directly on this thread rather than being posted to handler.
                    speakTask.run();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private TextToSpeech tts;

    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        // Repeats run on their own threads and are not posted to handler, so this removal does not
        // affect a RepeatSpeakThread that is already sleeping.
        handler.removeCallbacks(speakTask);
        shakeDetector.unregister();

        // The volume is restored only after the three-second wait, and only if allowVolumeLower
        // was on at the last announcement.
        new VolumeRestoreThread().start();

        super.onDestroy();
    }

    private Handler handler = new Handler();

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {

            try {
                // key1 holds a language code, defaulting to "eng". Any result other than
                // LANG_AVAILABLE, including the country-level results, opens the engine's
                // voice-data install screen.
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
                    // NEW_TASK is required because a service has no activity task to launch into.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(installIntent);

                }
                if (android.os.Build.VERSION.SDK_INT <= 23) {
                    tts.setLanguage(locale);
                } else {
                    tts.setLanguage(locale);
                }
                // The "call" preference gates all speaking. When it is off, the service is created
                // but stays silent until it is stopped.
                if (prefs.getBoolean("call", false)) {
                    speakTask.run();
                    attachUtteranceListener();
                }

                if (result == TextToSpeech.LANG_MISSING_DATA) {
                    Intent installIntent = new Intent();
                    installIntent.setAction(
                            TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(installIntent);
                }

            } catch (Exception ex) {
            }

        } else if (status == TextToSpeech.ERROR) {
            Log.e("Engine", "Unable to initialize Text-To-Speech engine");
            // The toast relies on the context set in onCreate.
            Toast.makeText(context, "tts error", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "tts error", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onUtteranceCompleted(String s) {
        stopSelf();
    }

}
