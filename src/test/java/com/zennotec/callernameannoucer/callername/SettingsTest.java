/*
 * Exercises the settings screens against the "SpeakCallerName" preference file: MainActivity's
 * checkboxes, list and text dialogs, battery slider, reset, menu and permission flow, then the
 * sound, volume, voice and picker screens. Each test builds the activity fresh, acts on its views
 * or dialogs, and reads back the stored preference or the next started activity or service. setUp
 * puts the device in the plain case, with telephony present and three runtime permissions granted,
 * and single tests undo one of these to reach the no-telephony alert or the permission requests.
 * The last test closes the loop by building CallServices after the pickers and checking that its
 * voice uses the stored language.
 */
package com.zennotec.callernameannoucer.callername;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennotec.callernameannoucer.Host;
import com.zennotec.callernameannoucer.R;
import com.zennotec.callernameannoucer.callername.service.CallServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import stubserver.StubServer;

import static com.zennotec.callernameannoucer.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The same file Host.prefs writes, read back directly to see what each control stored.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = app().getSharedPreferences("SpeakCallerName", 0);
        // Telephony present and permissions granted keep MainActivity from showing its
        // no-telephony alert or asking for permissions; the tests for those cases change this
        // themselves.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app()).grantPermissions(android.Manifest.permission.RECEIVE_SMS,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_PHONE_STATE);
    }

    private MainActivity main() {
        // setup takes the activity through create, start and resume, so its views are filled from
        // stored preferences.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AlertDialog click(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        // Returns the latest dialog Robolectric saw, which is the one this click opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void checkboxesAreSavedAndShownAgain() {
        MainActivity activity = main();
        // Each of the eight boxes is clicked once: six start unchecked and turn on, while
        // volume_stop_announcement_chkbx and shake start checked and turn off, which is why
        // volumeUpDown and shake_device read false.
        int[] boxes = {R.id.call_checkbox, R.id.sms_checkbox, R.id.announce_in_silent_mode_chkBx,
                R.id.announce_in_vibrate_mode_chkBx, R.id.announce_in_call_active_chkBx,
                R.id.volume_stop_announcement_chkbx, R.id.allow_volume_lower_announcing, R.id.shake};
        for (int box : boxes) activity.findViewById(box).performClick();
        assertTrue(prefs.getBoolean("call", false));
        assertTrue(prefs.getBoolean("smsContent", false));
        assertTrue(prefs.getBoolean("AnnouncewhileSilentMode", false));
        assertTrue(prefs.getBoolean("AnnouncewhileVibrationMode", false));
        assertTrue(prefs.getBoolean("announceWhenCallReceived", false));
        assertFalse(prefs.getBoolean("volumeUpDown", true));
        assertTrue(prefs.getBoolean("allowVolumeLower", false));
        assertFalse(prefs.getBoolean("shake_device", true));

        // content_sms_checkbox is clicked once more, and the reopened screen shows it unchecked.
        activity.findViewById(R.id.content_sms_checkbox).performClick();
        MainActivity again = main();
        for (int box : boxes) {
            // Reopening shows each box in its clicked state: checked for the six that turned on,
            // unchecked for the two that started on.
            boolean defaultOn = box == R.id.volume_stop_announcement_chkbx || box == R.id.shake;
            assertEquals(!defaultOn, ((CheckBox) again.findViewById(box)).isChecked());
        }
        assertFalse(((CheckBox) again.findViewById(R.id.content_sms_checkbox)).isChecked());

        again.findViewById(R.id.sms_checkbox).performClick();
        CheckBox content = again.findViewById(R.id.content_sms_checkbox);
        // On the reopened screen sms_checkbox shows checked, so this click turns SMS off: the
        // content box becomes unchecked and disabled and sms is stored false.
        assertFalse(content.isChecked() || content.isEnabled() || prefs.getBoolean("sms", true));
    }

    @Test
    public void delayAndRepeatChoicesAreStoredAndPreselected() {
        MainActivity activity = main();
        AlertDialog delay = click(activity, R.id.delayAnnounceBtn);
        // The delay list preselects item 1 on first open; choosing item 3 stores 4000 ms and the
        // next open preselects 3 from that stored value.
        assertEquals(1, delay.getListView().getCheckedItemPosition());
        shadowOf(delay).clickOnItem(3);
        assertEquals(4000, prefs.getInt("DelayInMilliSeconds", 0));
        assertEquals(3, click(activity, R.id.delayAnnounceBtn).getListView().getCheckedItemPosition());

        AlertDialog repeat = click(activity, R.id.repeatAnnounceBtn);
        // The repeat list starts at item 3; item 0 stores 100, item 5 stores 8, and reopening then
        // preselects 5.
        assertEquals(3, repeat.getListView().getCheckedItemPosition());
        shadowOf(repeat).clickOnItem(0);
        assertEquals(100, prefs.getInt("RepeatSpeakCount", 0));
        shadowOf(click(activity, R.id.repeatAnnounceBtn)).clickOnItem(5);
        assertEquals(8, prefs.getInt("RepeatSpeakCount", 0));
        assertEquals(5, click(activity, R.id.repeatAnnounceBtn).getListView().getCheckedItemPosition());
    }

    @Test
    public void textDialogStoresOnOkAndNothingOnCancel() {
        MainActivity activity = main();
        AlertDialog dialog = click(activity, R.id.before_caler_name);
        // The dialog's view is a container whose first child is the text field, prefilled with the
        // default words.
        EditText field = (EditText) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals("Excuse me", field.getText().toString());
        field.setText("Hello");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog buttons deliver their clicks through a handler, so the looper is idled
        // before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello", prefs.getString("Before_announcment_pref", null));

        dialog = click(activity, R.id.after_sms_name);
        field = (EditText) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals("and the message is", field.getText().toString());
        field.setText("says");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel leaves the key absent, not merely unchanged.
        assertFalse(prefs.contains("after_sms_announcment_pref"));
    }

    @Test
    public void batteryDialogShowsAndStoresTheThreshold() {
        MainActivity activity = main();
        AlertDialog dialog = click(activity, R.id.Battery_button);
        SeekBar bar = dialog.findViewById(R.id.batterySeekbar);
        // The slider opens at the 15% default and its label shows the same value; moving it to 30
        // stores at once, before OK, and OK only closes the dialog.
        assertEquals(15, bar.getProgress());
        assertEquals("No announcement on less than 15%", ((TextView) dialog.findViewById(R.id.mybattry_txt)).getText().toString());
        bar.setProgress(30);
        assertEquals(30, prefs.getInt("battry_precent_pref", 0));
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void resetClearsAndReopensWithDefaults() {
        // A stored value reset must remove; reset also finishes the screen and starts MainActivity
        // again.
        Host.prefs("call", true);
        MainActivity activity = main();
        activity.findViewById(R.id.reset_default).performClick();
        assertFalse(prefs.contains("call"));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity activity = main();
        // Each button opens its screen through an explicit intent to that activity class.
        activity.findViewById(R.id.btnRingtone).performClick();
        assertEquals(EditPreferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnVolume).performClick();
        assertEquals(VolumeControl.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnSetting).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuOpensTheMarketPageAndTheMailChooser() {
        MainActivity activity = main();
        shadowOf(activity).clickMenuItem(R.id.action_like);
        // With activity checking off the store intent counts as started, and the mail option
        // starts a chooser wrapping a mailto intent.
        assertEquals("market://details?id=com.zennotec.callernameannoucer", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_mail);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@apps.example", mail.getDataString());

        // From here an intent with no matching activity fails to start: the store link falls back
        // to the web details page, which has a resolver registered, and mail with no client shows
        // a toast.
        shadowOf(app()).checkActivities(true);
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        String page = "http://play.google.com/store/apps/details?id=com.zennotec.callernameannoucer";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(activity).clickMenuItem(R.id.action_like);
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_mail);
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionsAreAskedOneAtATimeAndADenialAsksOrCloses() {
        // With all three denied, the first request uses code 200; granting RECEIVE_SMS in reply
        // leads to READ_CONTACTS being requested next, one at a time.
        shadowOf(app()).denyPermissions(android.Manifest.permission.RECEIVE_SMS,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = main();
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app()).grantPermissions(android.Manifest.permission.RECEIVE_SMS);
        activity.onRequestPermissionsResult(200, new String[]{android.Manifest.permission.RECEIVE_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(android.Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A denial under code 100 shows a dialog that cannot be cancelled; its positive button
        // asks again with code 100, checked by identity because the repeat would otherwise look
        // like the earlier request.
        activity.onRequestPermissionsResult(100, new String[]{android.Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        Object denied = shadowOf(activity).getLastRequestedPermission();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(denied != shadowOf(activity).getLastRequestedPermission());
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(100, new String[]{android.Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        // A second denial answered with the negative button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTelephonyAnAlertInformsAndLaunchesAreCounted() {
        // Without telephony the alert appears on launch and its positive button closes it.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        main();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Your device doesn't have telephone hardware."));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        // counts[0] is never filled and stays 0; the three further launches leave COUNT_BACK at 2,
        // 3 and then 1, so the counter starts over after 3.
        int[] counts = new int[4];
        for (int i = 1; i < 4; i++) {
            main();
            counts[i] = prefs.getInt("COUNT_BACK", 0);
        }
        assertEquals("[0, 2, 3, 1]", java.util.Arrays.toString(counts));
    }

    @Test
    public void chosenSoundsBecomeTheSystemDefaults() {
        // EditPreferences is expected to show three preferences and, on creation, to make the
        // stored notification sound the system default while the alarm default set beforehand
        // stays as it was.
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        Uri alarm = Uri.parse("content://media/internal/audio/media/3");
        RingtoneManager.setActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_ALARM, alarm);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("ringtone", sound.toString())
                .putString("notification", sound.toString()).commit();
        EditPreferences screen = Robolectric.buildActivity(EditPreferences.class).setup().get();
        assertEquals(3, screen.getPreferenceScreen().getPreferenceCount());
        assertEquals(sound, RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(alarm, RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void volumeBarsShowAndSetTheirStreams() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Each stream gets its own volume so the bars can be told apart; music must stay 6, since
        // no bar controls it.
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 4, 0);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        VolumeControl screen = Robolectric.buildActivity(VolumeControl.class).setup().get();
        SeekBar ring = screen.findViewById(R.id.seekBar_Ringtone);
        SeekBar alarm = screen.findViewById(R.id.seekBar_Alarm);
        SeekBar notification = screen.findViewById(R.id.seekBar_Notification);
        assertEquals("3 4 5", ring.getProgress() + " " + alarm.getProgress() + " " + notification.getProgress());
        // Moving a bar sets its stream at once, including 0 for notifications; OK only finishes
        // the screen.
        ring.setProgress(1);
        alarm.setProgress(2);
        notification.setProgress(0);
        assertEquals("1 2 0 6", audio.getStreamVolume(AudioManager.STREAM_RING) + " " + audio.getStreamVolume(AudioManager.STREAM_ALARM)
                + " " + audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION) + " " + audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        screen.findViewById(R.id.okbtn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void testVoiceSpeaksTheSampleInTheStoredVoice() {
        // Locale.US is registered as available, but the stored key1, spa, decides the voice for
        // the sample.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        Host.prefs("key1", "spa");
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Button test = screen.findViewById(R.id.test_voice_btn);
        // The test button stays disabled until the engine reports success through ttsReady.
        assertFalse(test.isEnabled());
        ShadowTextToSpeech tts = Host.ttsReady();
        assertTrue(test.isEnabled());
        test.performClick();
        assertEquals(screen.getString(R.string.samplespeak), tts.getLastSpokenText());
        assertEquals("spa", tts.getCurrentLanguage().getLanguage());
        // After speaking the sample the screen confirms with a toast.
        assertEquals("Voice working great !", ShadowToast.getTextOfLatestToast());

        // The three buttons open their picker screens in this order.
        int[] buttons = {R.id.button_Languages, R.id.button_Speech_Rate, R.id.pitch_btn};
        Class<?>[] screens = {SpeechLanguage.class, SpeechRate.class, SpeechPitch.class};
        for (int i = 0; i < 3; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void promoImagesComeFromThePromoServer() throws Exception {
        // Serves files from stubs/www; the screen starts with fallback drawables, and runUntil
        // waits up to about 5 s for both to be replaced.
        StubServer.start(new java.io.File("stubs/www"));
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ImageView flash = screen.findViewById(R.id.iv_flash);
        ImageView s8 = screen.findViewById(R.id.iv_s8);
        android.graphics.drawable.Drawable[] fallbacks = {flash.getDrawable(), s8.getDrawable()};
        // Drawables are compared by identity, so any replacement counts as loaded.
        Host.runUntil(() -> flash.getDrawable() != fallbacks[0] && s8.getDrawable() != fallbacks[1]);
        assertTrue(flash.getDrawable() != fallbacks[0] && s8.getDrawable() != fallbacks[1]);
        // The stub server records each requested path, showing the theme image was fetched from
        // it.
        assertTrue(StubServer.requests.contains("/catalog/images/theme.png"));
    }

    private String pick(Class<? extends android.app.Activity> picker, int position) {
        // Opens a picker, fills its list, taps one row and returns the label the screen shows for
        // that choice.
        android.app.Activity screen = Robolectric.buildActivity(picker).setup().get();
        ListView list = screen.findViewById(R.id.listView1);
        // populateItems makes the ListView create its rows so the item click has a view to act on.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        return ((TextView) screen.findViewById(R.id.textView1)).getText().toString();
    }

    @Test
    public void pickersStoreTheChoiceThatTheServicesUse() {
        // Row 3 of the rate list is Fast, stored as 1.4; row 0 of the pitch list is Very low,
        // stored as -2; row 1 of the language list is Spanish, stored as spa and shown again on
        // reopening.
        assertEquals("Fast", pick(SpeechRate.class, 3));
        assertEquals(1.4f, prefs.getFloat("rate", 0), 0.001);
        assertEquals("Very low", pick(SpeechPitch.class, 0));
        assertEquals(-2f, prefs.getFloat("pitch", 0), 0.001);
        assertEquals("Spanish", pick(SpeechLanguage.class, 1));
        android.app.Activity reopened = Robolectric.buildActivity(SpeechLanguage.class).setup().get();
        assertEquals("Spanish", ((TextView) reopened.findViewById(R.id.textView1)).getText().toString());
        assertEquals("spa", prefs.getString("key1", null));

        // Host.phone gives CallServices the contacts, sensor and battery it runs with; its engine
        // then comes up in the stored spa language.
        Host.phone();
        Robolectric.buildService(CallServices.class).create();
        assertEquals("spa", Host.ttsReady().getCurrentLanguage().getLanguage());
    }
}
