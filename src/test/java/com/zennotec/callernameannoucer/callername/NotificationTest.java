/*
 * Feeds notification accessibility events straight into a created MyAccessibilityService and
 * checks which of them start Notficationservice, then runs that service until its spoken text and
 * self-stop can be read. The "call" preference and an opt-in for the package com.example.chat are
 * stored before the accessibility service is built, and each test adds its own ringer-mode or
 * shake setting.
 */
package com.zennotec.callernameannoucer.callername;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import com.zennotec.callernameannoucer.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import static com.zennotec.callernameannoucer.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private MyAccessibilityService accessibility;

    @Before
    public void setUp() {
        // The singleton keeps the preferences of the first context it saw: each test has its own.
        AppSettings.getInstance().prefs = null;
        // Host.phone supplies the accelerometer the shake test needs and a full battery.
        Host.phone();
        ShadowTextToSpeech.addLanguageAvailability(new Locale("eng"));
        Host.prefs("call", true);
        Host.prefs("com.example.chat", true);
        // Created after the preferences are written; notify calls its handler directly, not
        // through the system.
        accessibility = Robolectric.buildService(MyAccessibilityService.class).create().get();
    }

    /**
     * Returns the next started service intent, or null when the event started nothing.
     */
    private Intent notify(String packageName, Object data) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setParcelableData((android.os.Parcelable) data);
        accessibility.onAccessibilityEvent(event);
        return shadowOf(app()).getNextStartedService();
    }

    @Test
    public void notificationOfAnOptedInAppIsAnnounced() {
        Intent started = notify("com.example.chat", new Notification());
        assertEquals(Notficationservice.class.getName(), started.getComponent().getClassName());
        // The start intent tags the request with feature_type NOTIFICATION.
        assertEquals("NOTIFICATION", started.getStringExtra("feature_type"));

        Notficationservice service = Robolectric.buildService(Notficationservice.class, started).create().get();
        // The spoken text is a fixed phrase that names no app; one activity with
        // FLAG_ACTIVITY_NEW_TASK is started alongside it.
        assertEquals("Sir You have new Notifcation", Host.ttsReady().getLastSpokenText());
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(app()).getNextStartedActivity());
        // The service stops itself only once the main looper has run, after it has spoken.
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void otherEventsStartNothing() {
        // System packages, a package without an opt-in and an event without a Notification each
        // start nothing.
        assertNull(notify("android", new Notification()));
        assertNull(notify("com.android.systemui", new Notification()));
        assertNull(notify("com.example.other", new Notification()));
        assertNull(notify("com.example.chat", null));
    }

    @Test
    public void ringerModeFollowsTheUsersChoice() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Silent blocks announcing; vibrate announces before AnnouncewhileVibrationMode is stored,
        // so that option counts as on until stored false.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertNull(notify("com.example.chat", new Notification()));
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(Notficationservice.class.getName(), notify("com.example.chat", new Notification()).getComponent().getClassName());
        Host.prefs("AnnouncewhileVibrationMode", false);
        assertNull(notify("com.example.chat", new Notification()));
    }

    @Test
    public void shakingStopsTheNotificationAnnouncementUnlessTurnedOff() {
        Host.prefs("shake_device", false);
        Host.shakeStopsOnlyWhenOn(Robolectric.buildService(Notficationservice.class).create());
    }
}
