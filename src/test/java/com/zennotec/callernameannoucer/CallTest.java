/*
 * Robolectric tests for call announcements. A phone-state broadcast reaches CallReceiver, which
 * decides whether to start CallServices, and the service speaks through TextToSpeech. setUp turns
 * call announcing on, sets the delay to 0 and makes English speech available. ring reports which
 * service the receiver started, and announce runs that service until it stops itself. The tests
 * vary preferences, ringer mode, call state, battery level and volume, and check what is spoken or
 * started.
 */
package com.zennotec.callernameannoucer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.zennotec.callernameannoucer.callername.receiver.CallReceiver;
import com.zennotec.callernameannoucer.callername.service.CallServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

import static com.zennotec.callernameannoucer.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private AudioManager audio;

    @Before
    public void setUp() {
        Host.phone();
        ShadowTextToSpeech.addLanguageAvailability(new Locale("eng"));
        audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        Host.prefs("call", true);
        Host.prefs("DelayInMilliSeconds", 0);
    }

    /**
     * The main looper is idled so the receiver has run before the caller checks its effects.
     */
    private void phoneState(String state, String number) {
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra("incoming_number", number));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns the short name of the next started service, or null when the receiver started none.
     */
    private String ring(String number) {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        return Host.nextStarted();
    }

    /** Creates the started service and returns what it said once it stopped itself or went quiet. */
    private List<String> announce() throws Exception {
        // Only create is called. Speaking and stopping are driven by the speech engine becoming
        // ready.
        Robolectric.buildService(CallServices.class).create();
        ShadowTextToSpeech tts = Host.ttsReady();
        Host.runUntil(() -> shadowOf(app()).getNextStoppedService() != null);
        return tts.getSpokenTextList();
    }

    @Test
    public void ringOfKnownContactIsSpokenWithStoredTexts() throws Exception {
        Host.prefs("Before_announcment_pref", "Hello");
        Host.prefs("After_announcment_pref", "is calling");
        Host.prefs("RepeatSpeakCount", 1);
        app().getSharedPreferences("SpeakCallerName", 0).edit().putFloat("rate", 1.4f).putFloat("pitch", 2f).commit();
        assertEquals(".callername.service.CallServices", ring("555-0100"));
        assertEquals("Alice", CallReceiver.callerName);
        // The spoken text joins the before-text, the contact name and the after-text with spaces.
        assertEquals("[Hello Alice is calling]", announce().toString());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("eng", shadowOf(tts).getCurrentLanguage().getLanguage());
        android.os.Bundle voice = ReflectionHelpers.getField(tts, "mParams");
        // The stored rate of 1.4 and pitch of 2.0 reach the engine parameters as 140 and 200. They
        // are read from the TextToSpeech field by reflection.
        assertEquals("140 200", voice.getInt(TextToSpeech.Engine.KEY_PARAM_RATE) + " " + voice.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
    }

    @Test
    public void unknownCallerIsSpokenAsTheUnknownPhrase() throws Exception {
        Host.prefs("RepeatSpeakCount", 1);
        ring("555-0199");
        assertEquals("Unknown", CallReceiver.callerName);
        // The whole phrase is compared exactly, including its doubled spaces.
        assertEquals("[Excuse me  an unknown number  is trying to reach you ]", announce().toString());
    }

    @Test
    public void repeatCountIsTheNumberOfAnnouncementsInAll() throws Exception {
        ring("555-0100");
        assertEquals(3, announce().size());
        Host.prefs("RepeatSpeakCount", 1);
        ShadowTextToSpeech.reset();
        ShadowTextToSpeech.addLanguageAvailability(new Locale("eng"));
        shadowOf(app()).clearStartedServices();
        assertEquals(1, announce().size());
    }

    @Test
    public void voiceDataIsAskedForOnlyWhenTheLanguageIsNotPlainlyAvailable() throws Exception {
        Host.prefs("RepeatSpeakCount", 1);
        Host.prefs("key1", "spa");
        ShadowTextToSpeech.addLanguageAvailability(new Locale("spa", "ES"));
        ring("555-0100");
        assertEquals(1, announce().size());
        assertNull(shadowOf(app()).getNextStartedActivity());
        Host.prefs("key1", "fra");
        assertEquals(1, announce().size());
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, install.getAction());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("[fra]", install.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_CHECK_VOICE_DATA_FOR).toString());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void speechErrorLeavesTheRingVolumeAloneUnlessItWasLowered() {
        // allowVolumeLower is off, so a speech error leaves the ring volume at 5.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Robolectric.buildService(CallServices.class).create();
        Host.ttsReady().getUtteranceProgressListener().onError("utteranceId");
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void ringerModeDecidesUnlessTheUserOptedIn() {
        // Vibrate and silent modes each block announcing until their own preference is turned on.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertNull(ring("555-0100"));
        Host.prefs("AnnouncewhileVibrationMode", true);
        assertEquals(".callername.service.CallServices", ring("555-0100"));

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertNull(ring("555-0100"));
        Host.prefs("AnnouncewhileSilentMode", true);
        assertEquals(".callername.service.CallServices", ring("555-0100"));
    }

    @Test
    public void callInProgressAnnouncesANewRingOnlyWhenChosen() {
        // Going off-hook stores CALL_STATUS as true, and idle clears it. A ring during a call is
        // announced only with announceWhenCallReceived.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "555-0100");
        assertTrue(app().getSharedPreferences("SpeakCallerName", 0).getBoolean("CALL_STATUS", false));
        assertNull(ring("555-0100"));
        Host.prefs("announceWhenCallReceived", true);
        assertEquals(".callername.service.CallServices", ring("555-0100"));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "555-0100");
        assertEquals(false, app().getSharedPreferences("SpeakCallerName", 0).getBoolean("CALL_STATUS", true));
    }

    @Test
    public void batteryBelowThresholdStopsTheAnnouncement() {
        // The default threshold is 15 percent. 14 is below it, so nothing starts. 15 meets it, so
        // the service starts. Raising the threshold to 16 blocks the same 15 percent again.
        Host.battery(14);
        assertNull(ring("555-0100"));
        Host.battery(15);
        assertEquals(".callername.service.CallServices", ring("555-0100"));
        Host.prefs("battry_precent_pref", 16);
        assertNull(ring("555-0100"));
    }

    @Test
    public void answeringStopsTheAnnouncement() {
        ring("555-0100");
        Host.running(CallServices.class);
        // Answering while CallServices runs stops that service.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "555-0100");
        assertEquals(CallServices.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void ringVolumeIsLoweredWhileSpeakingAndRestored() throws Exception {
        Host.prefs("allowVolumeLower", true);
        // With lowering allowed, a ring volume of 5 drops to 1 while speaking and returns to 5
        // after destroy. The 3.5-second sleep covers the wait before it is restored.
        Host.prefs("RepeatSpeakCount", 2);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ServiceController<CallServices> service = Robolectric.buildService(CallServices.class).create();
        Host.ttsReady();
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));
        service.destroy();
        Thread.sleep(3500);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void shakingStopsTheAnnouncementUnlessTurnedOff() {
        // The shake preference is turned off before the shared shake check runs on a created
        // service.
        Host.prefs("shake_device", false);
        Host.shakeStopsOnlyWhenOn(Robolectric.buildService(CallServices.class).create());
    }

    @Test
    public void bootStartsBothServices() {
        // The boot broadcast starts CallServices first and then SMSServices.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(".callername.service.CallServices", Host.nextStarted());
        assertEquals(".callername.service.SMSServices", Host.nextStarted());
    }
}
