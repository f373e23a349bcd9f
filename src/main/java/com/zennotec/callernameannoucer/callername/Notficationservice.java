/*
 * Speaks a short notice, made of a stored greeting followed by a fixed sentence, through
 * TextToSpeech, then stops. onCreate creates the engine, whose setup finishes later in onInit. It
 * also reads the speech settings from the "SpeakCallerName" file and registers a shake detector.
 * onInit picks the language and speaks only when the "call" flag is set. The progress listener's
 * onDone, or a shake when enabled, stops the service. onDestroy releases the engine, pending
 * handler callbacks and the sensor listener.
 */
package com.zennotec.callernameannoucer.callername;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.zennotec.callernameannoucer.callername.service.CallServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Notficationservice extends Service implements
        TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, ShakeDetector.ShakeListener {

    Context serviceContext;

    private TextToSpeech tts;
    private SharedPreferences prefs;
    private Runnable speakRunnable = new SpeakRunnable();
    boolean ready;
    int speakCount = 1;
    int delayMillis;
    int repeatCount;
    String beforeAnnouncement;
    String afterAnnouncement;
    int stage = 1;
    private Handler handler = new Handler();
    private ShakeDetector shakeDetector;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        serviceContext = this;
        // The engine is not usable yet. Passing this as the init listener means onInit runs once
        // the engine is ready, and speaking is started only from there.
        tts = new TextToSpeech(this, this);
        ready = true;
        this.prefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);

        this.delayMillis = prefs.getInt("DelayInMilliSeconds", 2000);
        this.repeatCount = prefs.getInt("RepeatSpeakCount", 3);
        this.beforeAnnouncement = prefs.getString("Before_announcment_pref", "Sir");
        this.afterAnnouncement = prefs.getString("After_announcment_pref", "is calling you");


        shakeDetector = new ShakeDetector(this) {
        };
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        shakeDetector.register(sm);


    }

    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // Removes any pending SpeakRunnable posted to this handler, so nothing tries to speak on
        // the shut-down engine.
        handler.removeCallbacks(speakRunnable);
        shakeDetector.unregister();


        Thread thread = new DelayThread();
        thread.start();

        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        // Check for successful TTS engine initialization.
        if (status == TextToSpeech.SUCCESS) {
            try {

                Locale locale = new Locale(prefs.getString("key1", "eng"));
                int code = tts.isLanguageAvailable(locale);
                int result;
                // Anything other than LANG_AVAILABLE, including LANG_COUNTRY_AVAILABLE, opens the
                // voice data installer for the stored language code. FLAG_ACTIVITY_NEW_TASK is
                // required to start an activity from a service.
                if (code != TextToSpeech.LANG_AVAILABLE) {
                    Intent install = new Intent();
                    install.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);

                    ArrayList<String> loclist = new ArrayList<String>();
                    loclist.add(prefs.getString("key1", "eng"));

                    install.putStringArrayListExtra(TextToSpeech.Engine.EXTRA_CHECK_VOICE_DATA_FOR, loclist);
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);

                }

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
                    result = tts.setLanguage(locale);
                else
                    result = tts.setLanguage(locale);
                // If the language lacks data or is unsupported, nothing is spoken and no stop is
                // requested here.
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {

                } else {
                    // The "call" flag defaults to false, so with nothing stored the engine is set
                    // up but stays silent. The runnable is run directly on this thread rather than
                    // posted to the handler.
                    if (prefs.getBoolean("call", false))
                        speakRunnable.run();

                    if (code == TextToSpeech.LANG_MISSING_DATA) {
                        Intent install = new Intent();
                        install.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(install);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Initialization failed.
        else if (status == TextToSpeech.ERROR) {
            Log.e("Engine", "Unable to initialize Text-To-Speech engine");
        }
    }

    private void speakAnnouncement() {

        HashMap<String, String> params = new HashMap<String, String>();
        // An utterance ID is needed for the engine to report completion through the utterance
        // callbacks.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceID");

        this.tts.setSpeechRate(this.prefs.getFloat("rate", 1));
        this.tts.setPitch(this.prefs.getFloat("pitch", 1));



            this.tts.speak(beforeAnnouncement + " You have new Notifcation",
                    TextToSpeech.QUEUE_FLUSH,
                    params);


        if (Build.VERSION.SDK_INT > 15)
            tts.setOnUtteranceProgressListener(new SpeechProgressListener());

    }


    @Override
    public int onStartCommand(Intent intent, int flags,
                              int startId) {

        // START_STICKY asks the system to recreate the service after it is killed. Recreation runs
        // onCreate again, which rebuilds the engine and may speak again.
        return Service.START_STICKY;


    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {

        stopSelf();
    }

    class SpeechProgressListener extends UtteranceProgressListener {
        @Override
        public void onDone(String utteranceId) {
            // With speakCount at its initial 1 and the default repeatCount of 3, the test 1 <= 3
            // holds and the service stops itself. Only a stored RepeatSpeakCount below 1 reaches
            // the branch that stops CallServices instead.
            if (speakCount <= repeatCount) {
                try {

                    stopSelf();
                } catch (Exception e) {
                }
            } else {

                serviceContext.stopService(new Intent(serviceContext, CallServices.class));
            }
        }

        @Override
        public void onError(String utteranceId) {
        }

        @Override
        public void onStart(String utteranceId) {
        }
    }

    class SpeakRunnable implements Runnable {
        @Override
        public void run() {
            speakAnnouncement();
        }
    }


    class DelayThread extends Thread {
        @Override
        public void run() {
            try {
                sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onShake() {

        // Shake-to-stop defaults to on. Stopping leads to onDestroy, which cuts off any speech in
        // progress.
        if (prefs.getBoolean("shake_device", true)) {

            stopSelf();
        }
    }

}
