/*
 * Drives the SMS path end to end under Robolectric: a hand-built PDU is broadcast as a received
 * SMS, the app's receiver decides whether to start SMSServices, and the service is then built and
 * its TextToSpeech engine made ready so the spoken text can be read back. Each test checks one
 * rule: how the announcement is worded, when the ringer mode or the battery blocks it, and what
 * stops it (the notification, a volume change, shaking, an answered call). Preferences go through
 * Host.prefs into the "SpeakCallerName" file before the broadcast or the service creation that
 * reads them.
 */
package com.zennotec.callernameannoucer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.zennotec.callernameannoucer.callername.StopSmsSpeakingServices;
import com.zennotec.callernameannoucer.callername.receiver.SMSReceiver;
import com.zennotec.callernameannoucer.callername.service.SMSServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import static com.zennotec.callernameannoucer.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    /**
     * Used to check that the announcement's notification, id 111, is posted and later removed.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // Host.phone registers the contacts provider that knows only 555-0100 as Alice, an
        // accelerometer and a full battery, so sender lookups and the battery check have something
        // to answer.
        Host.phone();
        // Marks "eng" as available to the shadow TextToSpeech engine; the language test registers
        // its other languages itself.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("eng"));
        notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both SMS options start on; tests that need the body left out turn smsContent off
        // themselves.
        Host.prefs("sms", true);
        Host.prefs("smsContent", true);
    }

    /** A GSM SMS-DELIVER PDU in UCS-2, with a concatenation header when it is part of total. */
    private static byte[] pdu(String sender, String text, int part, int total) {
        // Fields follow the GSM layout: SMSC length 0, first octet, sender length in digits, type
        // of address, swapped digits, protocol identifier, data coding, a 7-byte timestamp, user
        // data length and user data.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        // 0x04 and 0x44 differ only in the 0x40 bit, which flags that the user data starts with a
        // header; it is set only for multi-part messages.
        out.write(total > 1 ? 0x44 : 0x04);
        // The address length counts digits, not bytes: 7 for "5550100".
        out.write(sender.length());
        out.write(0x81);
        // An odd digit count is padded with F so digits pair up, and each pair is written low
        // digit first, so "5550100F" becomes 0x55, 0x05, 0x01, 0xF0.
        String digits = sender.length() % 2 == 1 ? sender + "F" : sender;
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        // Protocol identifier 0, then data coding 0x08 for UCS-2, which is why the body below is
        // encoded as UTF-16BE.
        out.write(0);
        out.write(0x08);
        // The three-argument write is used because, unlike write(byte[]), it declares no
        // IOException on a ByteArrayOutputStream.
        out.write(new byte[]{0x62, 0x21, 0x71, 0, 0, 0, 0}, 0, 7);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // Concatenation header: length 5, element 0 with 3 data bytes, reference 42 shared by
        // every part, then total and this part's number; parts with the same reference are joined.
        byte[] header = total > 1 ? new byte[]{5, 0, 3, 42, (byte) total, (byte) part} : new byte[0];
        // For UCS-2 the length is in bytes and includes the header: "see " gives 8 body bytes plus
        // 6 header bytes, so 14.
        out.write(header.length + body.length);
        out.write(header, 0, header.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private String receive(byte[]... pdus) {
        // Uses the action and "pdus"/"format" extras the platform uses, so the app's receiver
        // decodes the PDUs itself; idling the main looper lets the receiver run before the started
        // service is read, and the result is its short class name or null.
        app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", (Object[]) pdus).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
        return Host.nextStarted();
    }

    private ShadowTextToSpeech announce() {
        // Creating the service makes it build its engine; ttsReady then reports success to that
        // engine's listener, which is when the text gets spoken.
        Robolectric.buildService(SMSServices.class).create();
        return Host.ttsReady();
    }

    @Test
    public void smsFromKnownContactIsSpokenWithItsText() {
        // These words replace the defaults seen in the other tests, "You have a message from" and
        // "and the message is".
        Host.prefs("before_sms_announcment_pref", "Message from");
        Host.prefs("after_sms_announcment_pref", "saying");
        assertEquals(".callername.service.SMSServices", receive(pdu("5550100", "see you", 1, 1)));
        ShadowTextToSpeech tts = announce();
        // The text is prefix, contact name, suffix and body joined by single spaces.
        assertEquals("Message from Alice saying see you", tts.getLastSpokenText());
        // The test expects notification 111 while speaking and expects it gone only after the main
        // looper has run.
        assertNotNull(shadowOf(notifications).getNotification(111));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(111));
    }

    @Test
    public void unknownSenderIsSpokenAsUnknownNumber() {
        // With smsContent off only the sender is spoken, and 5550199 is unknown to Host.Contacts,
        // so the fallback wording is used.
        Host.prefs("smsContent", false);
        receive(pdu("5550199", "hi", 1, 1));
        assertEquals("You have a message from unknown number", announce().getLastSpokenText());
    }

    @Test
    public void partsOfALongMessageAreJoinedAsOneText() {
        // Both parts share reference 42 and arrive in one broadcast; the receiver's static smsBody
        // holds the joined text "see " + "you".
        receive(pdu("5550100", "see ", 1, 2), pdu("5550100", "you", 2, 2));
        assertEquals("see you", SMSReceiver.smsBody);
        assertEquals("You have a message from Alice and the message is see you", announce().getLastSpokenText());
    }

    @Test
    public void voiceDataIsAskedForOnlyWhenTheLanguageIsNotPlainlyAvailable() {
        // For spa, whose availability is registered next, no install screen is expected; for fra,
        // which has none, one install activity starts with FLAG_ACTIVITY_NEW_TASK, as starting an
        // activity outside an activity needs, and the message is still spoken.
        Host.prefs("key1", "spa");
        ShadowTextToSpeech.addLanguageAvailability(new Locale("spa", "ES"));
        receive(pdu("5550100", "hi", 1, 1));
        announce();
        assertNull(shadowOf(app()).getNextStartedActivity());
        Host.prefs("key1", "fra");
        assertEquals("You have a message from Alice and the message is hi", announce().getLastSpokenText());
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, install.getAction());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void silentAndVibrateAnnounceOnlyWithTheUsersOptIn() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate each block the start until their own preference is on; a battery at
        // 10% then blocks it again, below the 15% default the settings screen shows.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertNull(receive(pdu("5550100", "hi", 1, 1)));
        Host.prefs("AnnouncewhileSilentMode", true);
        assertEquals(".callername.service.SMSServices", receive(pdu("5550100", "hi", 1, 1)));
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertNull(receive(pdu("5550100", "hi", 1, 1)));
        Host.prefs("AnnouncewhileVibrationMode", true);
        assertEquals(".callername.service.SMSServices", receive(pdu("5550100", "hi", 1, 1)));
        Host.battery(10);
        assertNull(receive(pdu("5550100", "hi", 1, 1)));
    }

    @Test
    public void tappingTheNotificationStopsTheAnnouncement() throws Exception {
        receive(pdu("5550100", "see you", 1, 1));
        announce();
        Notification notification = shadowOf(notifications).getNotification(111);
        // Sending the content intent opens StopSmsSpeakingServices, and building that activity is
        // expected to stop SMSServices.
        notification.contentIntent.send();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(StopSmsSpeakingServices.class.getName(), opened.getComponent().getClassName());
        shadowOf(app()).clearStartedServices();
        Robolectric.buildActivity(StopSmsSpeakingServices.class, opened).setup();
        assertEquals(SMSServices.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void volumeChangeStopsTheAnnouncementUnlessTurnedOff() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Volume 5 is the baseline the service sees when it is created.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        Robolectric.buildService(SMSServices.class).create();
        Host.prefs("volumeUpDown", false);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        // The volume change is announced on Settings.System.CONTENT_URI by hand and delivered by
        // idling the looper.
        app().getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // With volumeUpDown off the change must not stop the service; once it is on, a drop from 6
        // to 4 must.
        assertNull(shadowOf(app()).getNextStoppedService());

        Host.prefs("volumeUpDown", true);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        app().getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app()).getNextStoppedService());
    }

    @Test
    public void shakingStopsTheAnnouncementUnlessTurnedOff() {
        // Turned off before creation so the first shake in shakeStopsOnlyWhenOn is ignored.
        Host.prefs("shake_device", false);
        ServiceController<SMSServices> controller = Robolectric.buildService(SMSServices.class).create();
        Host.ttsReady();
        Host.shakeStopsOnlyWhenOn(controller);
    }

    @Test
    public void answeredCallKeepsTheAnnouncementOnlyWhenChosen() {
        // Two announcements are received, then the loop drains any stop records they left so the
        // next check sees only the stop the call causes.
        receive(pdu("5550100", "hi", 1, 1));
        receive(pdu("5550100", "hi", 1, 1));
        while (shadowOf(app()).getNextStoppedService() != null) ;
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // Going off-hook stops SMSServices exactly once; after going idle with
        // announceWhenCallReceived on, a new off-hook state starts it instead.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SMSServices.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app()).getNextStoppedService());
        Host.prefs("announceWhenCallReceived", true);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(app()).clearStartedServices();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(".callername.service.SMSServices", Host.nextStarted());
    }
}
