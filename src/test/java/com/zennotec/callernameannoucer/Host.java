package com.zennotec.callernameannoucer;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the host (a phone) gives the app, set up under Robolectric for the tests. */
public class Host {

    /** The phone's contacts: answers PhoneLookup for 555-0100 with "Alice". */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            if (uri.getLastPathSegment().replaceAll("[^0-9]", "").equals("5550100")) {
                cursor.addRow(new Object[]{"Alice"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Contacts, an accelerometer and a battery at 100%. */
    public static void phone() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        battery(100);
    }

    public static void battery(int percent) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    public static void prefs(String name, Object value) {
        android.content.SharedPreferences.Editor editor = app().getSharedPreferences("SpeakCallerName", 0).edit();
        if (value instanceof Boolean) editor.putBoolean(name, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(name, (Integer) value);
        else editor.putString(name, (String) value);
        editor.commit();
    }

    /** The TextToSpeech engine that the app made last reports that it is ready. */
    public static ShadowTextToSpeech ttsReady() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /** Runs the main looper, with time for the app's own threads, until done or about 5 s. */
    public static void runUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Tells the host that a service of the app runs, as the phone's ActivityManager would. */
    public static void running(Class<?> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), service);
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        list.add(info);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    private static long sensorTime;

    /** Shakes the phone: strong accelerometer samples over 300 ms. */
    public static void shake() {
        sensorTime += 1_000_000_000L;
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        for (int i = 0; i <= 6; i++) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[]{20f, 0f, 0f}).setTimestamp(sensorTime + i * 50_000_000L).build());
        }
    }

    /** Whether anything still listens to the phone's sensors. */
    public static boolean sensorsListened() {
        return !shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty();
    }

    /**
     * Shaking stops the service only once shake_device is back on (the test turned it off), and
     * destroying the service lets go of the sensor.
     */
    public static void shakeStopsOnlyWhenOn(ServiceController<? extends Service> controller) {
        shake();
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        prefs("shake_device", true);
        shake();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertFalse(sensorsListened());
    }

    /** The class of the next service the app started, or null. */
    public static String nextStarted() {
        Intent intent = shadowOf(app()).getNextStartedService();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }
}
