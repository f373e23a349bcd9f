/*
 * Serves as the settings screen for spoken caller and SMS announcements. It loads the saved
 * choices from the "SpeakCallerName" SharedPreferences into checkboxes. Each toggle, dialog choice
 * or text edit writes straight back to that store and commits at once. onCreate sets up the image
 * loader, starts the permission chain on SDK levels above 21, restores the checkboxes, attaches
 * listeners, stops SMSServices and advances a launch counter. Permissions are requested one at a
 * time. checkAllPermissions asks for the first missing one of RECEIVE_SMS, READ_CONTACTS and
 * READ_PHONE_STATE, and onRequestPermissionsResult calls it again after each grant, so the chain
 * runs in that order. The buttons that open other screens also start an interstitial ad load.
 */
package com.zennotec.callernameannoucer.callername;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.callernameannoucer.R;
import com.zennotec.callernameannoucer.callername.service.SMSServices;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Acts as both click listener and checked-change listener. onClick and onCheckedChanged therefore
 * each dispatch on the view id, and onCreate registers this instance on every button and checkbox
 * it looks up.
 */
public class MainActivity extends PermissionActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private InterstitialAd interstitialAd;
	private CheckBox callCheckBox;
	private CheckBox smsCheckBox;
	private CheckBox contentSmsCheckBox;
	private CheckBox announceSilentModeCheckBox;
	private CheckBox announceVibrateModeCheckBox;
	private CheckBox announceCallActiveCheckBox;
	private CheckBox volumeStopCheckBox;
	private CheckBox allowVolumeLowerCheckBox;
	private CheckBox shakeCheckBox;
	private Button delayAnnounceButton;
	/**
	 * onCreateDialog returns one of these two, chosen by isReady. Inside this class they are only
	 * ever set to null.
	 */
	private Dialog primaryDialog, fallbackDialog;
	/**
	 * Holds the dialog built most recently by showDelayDialog or showRepeatDialog. Their item
	 * listeners dismiss through this field, so it must be assigned before any item can be tapped.
	 * Calling create() and assigning before show() ensures that.
	 */
	AlertDialog currentDialog;
	private Button beforeCallerNameButton;
	private Button afterCallerNameButton;
	private Button beforeSmsNameButton;
	private Button afterSmsNameButton;
	private Button batteryButton;
	private String promoPackage;
	private Button repeatAnnounceButton;
	private Button resetButton;
	private Button ringtoneButton;
	private Button volumeButton;
	private Button settingsButton;
	/**
	 * The "SpeakCallerName" store, assigned in onCreate. Every checkbox, dialog and seek bar
	 * handler reads or writes it, so none of them may run before onCreate assigns it.
	 */
	private SharedPreferences speakPrefs;
	/**
	 * A shared editor field. Each handler replaces it with a fresh edit() before writing and then
	 * commits synchronously, so no handler relies on an editor left over from another.
	 */
	private SharedPreferences.Editor prefsEditor;

	Drawable mapIcon;
	private String bokehPackage;
	private String gpsPackage;
	private String wallpaperPackage;
	private String photoEffectsPackage;
	private String girlVoicePackage;
	private String catchEggPackage;
	private String callerSpeakerPackage;
	private String callBlockPackage;
	private String blurPackage;
	private Drawable bokehIcon;
	private Drawable gpsIcon;
	private Drawable wallpaperIcon;
	private Drawable photoEffectsIcon;
	private Drawable girlVoiceIcon;
	private Drawable catchEggIcon;
	private Drawable callerSpeakerIcon;
	private Drawable callBlockIcon;
	private Drawable blurIcon;
	private Button otherAppsButton;
	/**
	 * The battery threshold shown when the battery dialog opens, read from "battry_precent_pref"
	 * with a default of 15.
	 */
	int batteryLevel;
	private TextView batteryPercentText;
	private SeekBar batterySeekBar;
	/**
	 * Set to true in onCreate. onCreateDialog uses it to pick primaryDialog over fallbackDialog.
	 */
	private boolean isReady;
	private TextView batteryLabelText;
	Context appContext;
	private final int onValue = 1, offValue = 0;
	/**
	 * countKey is the preference key that holds the persisted launch counter. stateKey is the
	 * Bundle key that carries launchCount across activity recreation.
	 */
	String countKey = "COUNT_BACK";
	String stateKey = "myKEY";
	public static String exitAdvUrl= "http://promoapps.example/android_promo/json/getexitadv.php?takemyapp=2";
	public static String bigAdvUrl= "http://www.promoapps.example/android_promo/json/getbigadv.php?takemyapp=0";
	/**
	 * Built by concatenating a fixed prefix with the class's simple name. For a class named
	 * MyAccessibilityService this gives ".accesibility.MyAccessibilityService".
	 */
	public String accessibilityServiceName = ".accesibility." + MyAccessibilityService.class.getSimpleName();

	Boolean adsShown = false;
	int retryCount = 0;
	/**
	 * Cycles through 1, 2, 3 across fresh launches and is kept unchanged across recreation; see
	 * the end of onCreate and onSaveInstanceState.
	 */
	int launchCount = 0;
	Boolean announceFlag = false;
	/**
	 * These boxed flags stay null until a denial arrives. Each denial branch in
	 * onRequestPermissionsResult then sets exactly one of the three denial flags to true and the
	 * other two to false.
	 */
	Boolean phoneStateDenied, contactsDenied;
	Boolean smsDenied = false;
    boolean serviceStopped=false;
	/**
	 * Reads a boolean from the separate "camera_pref" store and returns false when the key is
	 * absent. The three permission request methods pass "ALLOWED". A true value makes them show
	 * the permission prompt instead of asking the system directly.
	 */
	public static Boolean readCameraPref(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("camera_pref", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key,false);
	}
	/**
	 * Builds interstitialAd from the fb_interstitial string and registers a listener. The
	 * listener calls showInterstitialAd from its first callback, before the call below.
	 */
	private void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onAdLoaded(Ad ad) {

				showInterstitialAd();
			}

			@Override
			public void onError(Ad ad, AdError adError) {

			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {

			}

			@Override
			public void onInterstitialDismissed(Ad ad) {

			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		});
		interstitialAd.loadAd();
	}
	/**
	 * Does nothing when no ad object exists yet or the ad has not finished loading. It shows the
	 * ad only after both checks pass.
	 */
	private void showInterstitialAd() {
		if (interstitialAd != null) {
			if (interstitialAd.isAdLoaded()) {
				interstitialAd.show();
			}
		}
	}
	/**
	 * Maps the chosen list index to a delay in milliseconds. It stores both the index, so the
	 * dialog reopens with that row selected, and the delay value. For example, tapping " 4 seconds
	 * " gives which = 3, which stores DelaySpeakingOption = 3 and DelayInMilliSeconds = 4000.
	 */
	private void showDelayDialog() {
		final CharSequence[] delayValues = {" No delay ", " 2 second ",
				" 3 seconds ", " 4 seconds ", " 5 seconds ", " 6 seconds " };

		AlertDialog.Builder alert_builder = new AlertDialog.Builder(this);
		alert_builder
				.setTitle(R.string.callerNameDelayInRepeathelp);
		// The preselected row is the stored index. When nothing is stored it defaults to 1, the "
		// 2 second " row.
		alert_builder.setSingleChoiceItems(delayValues,
                speakPrefs.getInt("DelaySpeakingOption", 1),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: // No delay
							prefsEditor = speakPrefs.edit();
							prefsEditor.putInt("DelaySpeakingOption", which);
							prefsEditor.putInt("DelayInMilliSeconds", 0);
							prefsEditor.commit();
							break;
						case 1: // 2 second
							prefsEditor = speakPrefs.edit();
							prefsEditor.putInt("DelaySpeakingOption", which);
							prefsEditor.putInt("DelayInMilliSeconds", 2000);
							prefsEditor.commit();
							break;
						case 2: // 3 seconds
							prefsEditor = speakPrefs.edit();
							prefsEditor.putInt("DelaySpeakingOption", which);
							prefsEditor.putInt("DelayInMilliSeconds",
									3000);
							prefsEditor.commit();
							break;
						case 3: // 4 seconds
							prefsEditor = speakPrefs.edit();
							prefsEditor.putInt("DelaySpeakingOption", which);
							prefsEditor.putInt("DelayInMilliSeconds",
									4000);
							prefsEditor.commit();
							break;
						case 4: // 5 seconds
							prefsEditor = speakPrefs.edit();
							prefsEditor.putInt("DelaySpeakingOption", which);
							prefsEditor.putInt("DelayInMilliSeconds",
									5000);
							prefsEditor.commit();
							break;
						case 5: // 6 seconds
							prefsEditor = speakPrefs.edit();
							prefsEditor.putInt("DelaySpeakingOption", which);
							prefsEditor.putInt("DelayInMilliSeconds",
									6000);
							prefsEditor.commit();
							break;
						default:
							break;
						}
						// Runs after any branch, so a single tap both saves the choice and closes
						// the list without an OK button.
						currentDialog.dismiss();
					}
				});
		currentDialog = alert_builder.create();
		currentDialog.show();
	}
	/**
	 * Maps the chosen index to a repeat count. Index 0 ("continuous") stores 100, and the other
	 * rows store the number shown. For example, index 5 stores RepeatSpeakCount = 8. With nothing
	 * stored, row 3 (four times) is preselected.
	 */
	private void showRepeatDialog() {
		final CharSequence[] repeatValues = {
				getString(R.string.cont_announce),
				" 1 ", " 2 ", " 4 ", " 5 ", " 8 ", " 10 " };
		AlertDialog.Builder alert_builder = new AlertDialog.Builder(this);
		alert_builder
				.setTitle(R.string.callerNameRepeathelp);
		alert_builder.setSingleChoiceItems(repeatValues,
				speakPrefs.getInt("RepeatSpeakingOption", 3),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: // Continuously
							prefsEditor = speakPrefs.edit();
							prefsEditor.putInt("RepeatSpeakingOption", which);
							// Continuous announcing is encoded as the count 100 instead of a
							// separate flag, so readers of RepeatSpeakCount see it as an ordinary
							// number.
							prefsEditor.putInt("RepeatSpeakCount", 100);
							prefsEditor.commit();
							break;
						case 1: // Only once ie not
								// repeated
							prefsEditor = speakPrefs.edit();
							prefsEditor.putInt("RepeatSpeakingOption", which);
							prefsEditor.putInt("RepeatSpeakCount", 1);
							prefsEditor.commit();
							break;
						case 2: // repeat 2 times
							prefsEditor = speakPrefs.edit();
							prefsEditor.putInt("RepeatSpeakingOption", which);
							prefsEditor.putInt("RepeatSpeakCount", 2);
							prefsEditor.commit();
							break;
						case 3: // repeat 4 times
							prefsEditor = speakPrefs.edit();
							prefsEditor.putInt("RepeatSpeakingOption", which);
							prefsEditor.putInt("RepeatSpeakCount", 4);
							prefsEditor.commit();
							break;
						case 4: // repeat 5 times
							prefsEditor = speakPrefs.edit();
							prefsEditor.putInt("RepeatSpeakingOption", which);
							prefsEditor.putInt("RepeatSpeakCount", 5);
							prefsEditor.commit();
							break;
						case 5: // repeat 8 times
							prefsEditor = speakPrefs.edit();
							prefsEditor.putInt("RepeatSpeakingOption", which);
							prefsEditor.putInt("RepeatSpeakCount", 8);
							prefsEditor.commit();
							break;
						case 6: // repeat 10 times
							prefsEditor = speakPrefs.edit();
							prefsEditor.putInt("RepeatSpeakingOption", which);
							prefsEditor.putInt("RepeatSpeakCount", 10);
							prefsEditor.commit();
							break;
						default:
							break;
						}

						currentDialog.dismiss();
					}
				});
		currentDialog = alert_builder.create();
		currentDialog.show();
	}

	/**
	 * Builds a prompt that cannot be cancelled by back or an outside tap, so the user must choose.
	 * DONT ALLOW finishes the activity. ALLOW re-enters checkAllPermissions, which requests the
	 * first permission still missing.
	 */
	private void showPermissionDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
		alertDialog.setTitle("Alert");
		alertDialog.setCancelable(false);
		alertDialog.setMessage("App needs to access Permissions");
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "DONT ALLOW",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "ALLOW",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						checkAllPermissions();
					}
				});
		alertDialog.show();
	}

	/**
	 * Requests only the first missing permission, in the order SMS, contacts, phone state. The
	 * result callback for that request calls this method again, so the chain advances one
	 * permission per round trip. When all three are granted it does nothing.
	 */
	private void checkAllPermissions() {
		if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {

			requestSmsPermission();

		}else if (ContextCompat.checkSelfPermission(MainActivity.this,Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {


			requestContactsPermission();
		}else if(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			requestPhoneStatePermission();
		}
	}
	/**
	 * Rechecks RECEIVE_SMS first because the prompt's ALLOW button can lead here again after a
	 * grant. Both outcomes of the rationale check request with code 200, which
	 * onRequestPermissionsResult matches to the SMS case.
	 */
	private void requestSmsPermission() {
		if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
			if (readCameraPref(this, "ALLOWED") == true) {
				showPermissionDialog();
			} else {
				if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.RECEIVE_SMS)) {

						ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.RECEIVE_SMS},
								200);
					} else {
						ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.RECEIVE_SMS},
								200);
					}
				}
			}
		}

	}

	/**
	 * Follows the same pattern as requestSmsPermission for READ_CONTACTS. It uses request code
	 * 100, which onRequestPermissionsResult handles as the contacts case.
	 */
	private void requestContactsPermission() {
		if (ContextCompat.checkSelfPermission(MainActivity.this,Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			if (readCameraPref(this, "ALLOWED") == true) {
				showPermissionDialog();
			} else {
				if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_CONTACTS)) {

						ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_CONTACTS},
								100);
					} else {
						ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_CONTACTS},
								100);
					}
				}
			}
		}

	}

	/**
	 * Follows the same pattern for READ_PHONE_STATE with request code 300. This is the last link
	 * in the chain started by checkAllPermissions.
	 */
	private void requestPhoneStatePermission() {
		if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			if (readCameraPref(this, "ALLOWED") == true) {
				showPermissionDialog();
			} else {
				if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_PHONE_STATE)) {
						ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},
								300);
					} else {
						ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},
								300);
					}
				}
			}
		}
	}

	/**
	 * Removes every key in "SpeakCallerName", including the launch counter. Later reads fall back
	 * to the defaults written in this class, for example a battery threshold of 15, a repeat row
	 * of 3, and volumeUpDown and shake_device on.
	 */
	public void clearSettings() {
		appContext.getSharedPreferences("SpeakCallerName", MODE_PRIVATE).edit().clear().commit();

	}
	/**
	 * Finishes this instance and starts a new one with the same launching Intent. The new onCreate
	 * then reloads every control from whatever the preferences now hold.
	 */
	public void restartActivity() {
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	/**
	 * Each case stores one boolean key and recolours the box: white when on, color_text_chkbx when
	 * off. setChecked calls made from code also land here once the listeners are registered, so
	 * programmatic changes are saved too.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.call_checkbox:
			if (isChecked) {
				callCheckBox.setTextColor(Color.WHITE);
				prefsEditor = speakPrefs.edit();
				prefsEditor.putBoolean("call", true);
				// Enabling call announcements also stores "count" = 1. Disabling them leaves
				// "count" as it was.
				prefsEditor.putInt("count", 1);
				prefsEditor.commit();
			} else {
				callCheckBox.setTextColor(getResources().getColor(
						R.color.color_text_chkbx));
				prefsEditor = speakPrefs.edit();

				prefsEditor.putBoolean("call", false);
				prefsEditor.commit();
			}
			break;

		case R.id.sms_checkbox:
			if (isChecked) {
				smsCheckBox.setTextColor(Color.WHITE);
				prefsEditor = speakPrefs.edit();
				prefsEditor.putBoolean("sms", true);
				prefsEditor.commit();
				// After listeners are attached, this setChecked re-enters onCheckedChanged under
				// the content_sms_checkbox case whenever the state changes. smsContent is
				// therefore saved along with sms. Unchecking sms stores smsContent = false and
				// disables the box, so it cannot be turned on on its own.
				contentSmsCheckBox.setChecked(true);
				contentSmsCheckBox.setEnabled(true);
			} else {
				smsCheckBox.setTextColor(getResources().getColor(
						R.color.color_text_chkbx));
				prefsEditor = speakPrefs.edit();

				prefsEditor.putBoolean("sms", false);
				prefsEditor.commit();
				contentSmsCheckBox.setChecked(false);
				contentSmsCheckBox.setEnabled(false);
			}

			break;

		case R.id.content_sms_checkbox:
			if (isChecked) {
				contentSmsCheckBox.setTextColor(Color.WHITE);
				prefsEditor = speakPrefs.edit();
				prefsEditor.putBoolean("smsContent", true);
				prefsEditor.commit();

			} else {
				contentSmsCheckBox.setTextColor(getResources().getColor(
						R.color.color_text_chkbx));
				prefsEditor = speakPrefs.edit();

				prefsEditor.putBoolean("smsContent", false);
				prefsEditor.commit();
			}

			break;
		case R.id.announce_in_silent_mode_chkBx:
			if (isChecked) {
				announceSilentModeCheckBox.setTextColor(Color.WHITE);
				prefsEditor = speakPrefs.edit();
				prefsEditor.putBoolean("AnnouncewhileSilentMode", true);
				prefsEditor.commit();

			} else {
				announceSilentModeCheckBox.setTextColor(getResources()
						.getColor(R.color.color_text_chkbx));
				prefsEditor = speakPrefs.edit();

				prefsEditor.putBoolean("AnnouncewhileSilentMode", false);
				prefsEditor.commit();
			}
			break;
		case R.id.announce_in_vibrate_mode_chkBx:
			if (isChecked) {
				announceVibrateModeCheckBox.setTextColor(Color.WHITE);
				prefsEditor = speakPrefs.edit();
				prefsEditor.putBoolean("AnnouncewhileVibrationMode", true);
				prefsEditor.commit();
			} else {
				announceVibrateModeCheckBox.setTextColor(getResources()
						.getColor(R.color.color_text_chkbx));
				prefsEditor = speakPrefs.edit();

				prefsEditor.putBoolean("AnnouncewhileVibrationMode", false);
				prefsEditor.commit();
			}

			break;
		case R.id.announce_in_call_active_chkBx:
			if (isChecked) {
				announceCallActiveCheckBox.setTextColor(Color.WHITE);
				prefsEditor = speakPrefs.edit();
				prefsEditor.putBoolean("announceWhenCallReceived", true);
				prefsEditor.commit();
			} else {
				announceCallActiveCheckBox.setTextColor(getResources()
						.getColor(R.color.color_text_chkbx));
				prefsEditor = speakPrefs.edit();

				prefsEditor.putBoolean("announceWhenCallReceived", false);
				prefsEditor.commit();
			}
			break;
		case R.id.volume_stop_announcement_chkbx:
			if (isChecked) {
				volumeStopCheckBox.setTextColor(Color.WHITE);
				prefsEditor = speakPrefs.edit();
				prefsEditor.putBoolean("volumeUpDown", true);
				prefsEditor.commit();

			} else {
				volumeStopCheckBox.setTextColor(getResources().getColor(
						R.color.color_text_chkbx));
				prefsEditor = speakPrefs.edit();

				prefsEditor.putBoolean("volumeUpDown", false);
				prefsEditor.commit();
			}
			break;
		case R.id.allow_volume_lower_announcing:
			if (isChecked) {
				allowVolumeLowerCheckBox.setTextColor(Color.WHITE);
				prefsEditor = speakPrefs.edit();
				prefsEditor.putBoolean("allowVolumeLower", true);
				prefsEditor.commit();

			} else {
				allowVolumeLowerCheckBox.setTextColor(getResources().getColor(
						R.color.color_text_chkbx));
				prefsEditor = speakPrefs.edit();

				prefsEditor.putBoolean("allowVolumeLower", false);
				prefsEditor.commit();
			}
			break;
		case R.id.shake:
			if (isChecked) {
				shakeCheckBox.setTextColor(Color.WHITE);
				prefsEditor = speakPrefs.edit();
				prefsEditor.putBoolean("shake_device", true);
				prefsEditor.commit();

			} else {
				shakeCheckBox.setTextColor(getResources().getColor(
						R.color.color_text_chkbx));
				prefsEditor = speakPrefs.edit();

				prefsEditor.putBoolean("shake_device", false);
				prefsEditor.commit();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Inflates the battery layout and passes the root found by id as parent. It then wires a
		// seek bar whose value is the percentage below which no announcement is made.
		case R.id.Battery_button:
			final AlertDialog batteryDialog = new AlertDialog.Builder(this)
					.create();
			batteryDialog.setTitle("Battery Percentage");
			batteryDialog.setIcon(R.drawable.ic_battery_80_black_24dp);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View dialogview = inflater.inflate(R.layout.battrydialoug,
					(ViewGroup) this.findViewById(R.id.your_dialog_root_element));
			dialogview.setMinimumWidth(100);
			batteryDialog.setView(dialogview);
			batteryPercentText = (TextView) dialogview
					.findViewById(R.id.batteryPercentCount);
			batteryLabelText = (TextView) dialogview
					.findViewById(R.id.mybattry_txt);
			batterySeekBar = (SeekBar) dialogview
					.findViewById(R.id.batterySeekbar);
			Button okButton = (Button) dialogview.findViewById(R.id.ok);
			// Loads the stored threshold, or 15 when it is absent. For example, 15 shows "15%" and
			// "No announcement on less than 15%".
			batteryLevel = speakPrefs.getInt(
					"battry_precent_pref", 15);
			batteryLabelText.setText("No announcement on less than "
					+ String.valueOf(batteryLevel) + "%");
			batteryPercentText.setText(batteryLevel + "%");
			// The progress is set before the listener is attached, so loading the stored value
			// does not trigger a write back.
			batterySeekBar.setProgress(batteryLevel);
			batterySeekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						// Saves every progress change at once, including intermediate values while
						// dragging. So the threshold is already stored when OK only dismisses the
						// dialog.
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							prefsEditor = speakPrefs.edit();
							prefsEditor.putInt(
									"battry_precent_pref", progress);
							prefsEditor.commit();
							batteryPercentText.setText(String
									.valueOf(progress) + " %");
							batteryLabelText
									.setText("No announcement on less than "
											+ String.valueOf(progress)
											+ "%");
						}
					});
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					batteryDialog.dismiss();
				}
			});
			batteryDialog.show();
			break;
		// Shows an editable field prefilled with the stored prefix, or "Excuse me" when none is
		// stored. OK stores the text exactly as typed, and an empty string is stored too. Cancel
		// leaves the preference unchanged.
		case R.id.before_caler_name:
			LinearLayout preCallerNameLayout = new LinearLayout(this);
			preCallerNameLayout.setOrientation(LinearLayout.VERTICAL);
			preCallerNameLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			final EditText preCallerNameInput = new EditText(this);
			preCallerNameLayout.setPadding(40, 15, 40, 0);
			preCallerNameInput.setText(speakPrefs.getString(
					"Before_announcment_pref", "Excuse me"));

			preCallerNameInput.setHint("Text to announce before caller name");
			preCallerNameLayout.addView(preCallerNameInput);
			AlertDialog.Builder alertPreCallerName = new AlertDialog.Builder(
					this);
			alertPreCallerName.setView(preCallerNameLayout);
			alertPreCallerName.setTitle("Text to announce before caller name");
			alertPreCallerName.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			alertPreCallerName.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							prefsEditor = speakPrefs.edit();
							prefsEditor.putString(
									"Before_announcment_pref",
									preCallerNameInput.getText().toString());
							prefsEditor.commit();
						}
					});
			alertPreCallerName.show();
			break;
		// Follows the same editor pattern for the text spoken after the caller name, with the
		// default "is trying to reach you ".
		case R.id.after_caler_name:
			LinearLayout postCallerNameLayout = new LinearLayout(this);
			postCallerNameLayout.setOrientation(LinearLayout.VERTICAL);
			postCallerNameLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			final EditText postCallerNameInput = new EditText(this);
			postCallerNameLayout.setPadding(40, 15, 40, 0);
			postCallerNameInput.setText(speakPrefs.getString(
					"After_announcment_pref",
					"is trying to reach you "));

			postCallerNameInput.setHint("Hint");
			postCallerNameLayout.addView(postCallerNameInput);
			AlertDialog.Builder alertPostCallerName = new AlertDialog.Builder(
					this);
			alertPostCallerName.setView(postCallerNameLayout);
			alertPostCallerName.setTitle("Text to announce after  caller name");
			alertPostCallerName.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			alertPostCallerName.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							prefsEditor = speakPrefs.edit();
							prefsEditor.putString(
									"After_announcment_pref",
									postCallerNameInput.getText().toString());
							prefsEditor.commit();
						}
					});
			alertPostCallerName.show();
			break;
		// Follows the same editor pattern for the text spoken before the SMS sender name, with the
		// default "You have a message from".
		case R.id.before_sms_name:
			LinearLayout preSmsNameLayout = new LinearLayout(this);
			preSmsNameLayout.setOrientation(LinearLayout.VERTICAL);
			preSmsNameLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			final EditText preSmsNameInput = new EditText(this);
			preSmsNameLayout.setPadding(40, 15, 40, 0);
			preSmsNameInput.setText(speakPrefs.getString(
					"before_sms_announcment_pref",
					"You have a message from"));

			preSmsNameInput.setHint("Text to announce before sms sender name");
			preSmsNameLayout.addView(preSmsNameInput);
			AlertDialog.Builder alertPreSmsName = new AlertDialog.Builder(this);
			alertPreSmsName.setView(preSmsNameLayout);
			alertPreSmsName.setTitle("Text to announce before sms sender name");
			alertPreSmsName.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			alertPreSmsName.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							prefsEditor = speakPrefs.edit();
							prefsEditor.putString(
									"before_sms_announcment_pref",
									preSmsNameInput.getText().toString());
							prefsEditor.commit();
						}
					});
			alertPreSmsName.show();
			break;
		// Follows the same editor pattern for the text spoken after the SMS sender, with the
		// default "and the message is".
		case R.id.after_sms_name:
			LinearLayout postSmsNameLayout = new LinearLayout(this);
			postSmsNameLayout.setOrientation(LinearLayout.VERTICAL);
			postSmsNameLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			final EditText postSmsNameInput = new EditText(this);
			postSmsNameLayout.setPadding(40, 15, 40, 0);
			postSmsNameInput.setText(speakPrefs.getString(
					"after_sms_announcment_pref",
					"and the message is"));

			postSmsNameInput.setHint("Hint");
			postSmsNameLayout.addView(postSmsNameInput);
			AlertDialog.Builder alertPostSmsName = new AlertDialog.Builder(this);
			alertPostSmsName.setView(postSmsNameLayout);
			alertPostSmsName.setTitle("Text to announce after sms ");
			alertPostSmsName.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			alertPostSmsName.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							prefsEditor = speakPrefs.edit();
							prefsEditor.putString(
									"after_sms_announcment_pref",
									postSmsNameInput.getText().toString());
							prefsEditor.commit();
						}
					});
			alertPostSmsName.show();
			break;
		case R.id.delayAnnounceBtn:
			showDelayDialog();
			break;
		case R.id.repeatAnnounceBtn:
			showRepeatDialog();
			break;

		// Clears before restarting, so the new instance reads only defaults.
		case R.id.reset_default:
			clearSettings();
			restartActivity();
			break;
		// Opens the next screen first, then starts an ad load. The listener registered in
		// loadInterstitialAd shows the ad as soon as it finishes loading. The volume and settings
		// buttons below follow the same pattern.
		case R.id.btnRingtone:
			startActivity(new Intent(this, EditPreferences.class));
			loadInterstitialAd();
			break;
		case R.id.btnVolume:
			startActivity(new Intent(this, VolumeControl.class));
			loadInterstitialAd();
			break;
		case R.id.btnSetting:
			startActivity(new Intent(this, SettingsActivity.class));
			loadInterstitialAd();
			break;
		default:
			break;
		}
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		appContext = this;
		isReady = true;

		// Create image loader with disk cache and memory cache config
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(500)).build()).memoryCache(new WeakMemoryCache())
				.memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(appContext)))
				.threadPoolSize(3)
				.threadPriority(3)
				.diskCacheSize(104857600)
				.diskCacheExtraOptions(480, 800, null)
				.diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.imageDownloader(new BaseImageDownloader(appContext))
				.imageDecoder(new BaseImageDecoder(true)).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.denyCacheImageMultipleSizesInMemory().build());
		// Starts the permission chain only on SDK levels 22 and above. It runs before speakPrefs
		// is assigned, which is fine because the request path reads only the separate
		// "camera_pref" store.
		if(Build.VERSION.SDK_INT>21)
		{
			checkAllPermissions();
		}
		speakPrefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
		callCheckBox = (CheckBox) findViewById(R.id.call_checkbox);
		smsCheckBox = (CheckBox) findViewById(R.id.sms_checkbox);
		contentSmsCheckBox = (CheckBox) findViewById(R.id.content_sms_checkbox);
		announceSilentModeCheckBox = (CheckBox) findViewById(R.id.announce_in_silent_mode_chkBx);
		announceVibrateModeCheckBox = (CheckBox) findViewById(R.id.announce_in_vibrate_mode_chkBx);
		announceCallActiveCheckBox = (CheckBox) findViewById(R.id.announce_in_call_active_chkBx);
		volumeStopCheckBox = (CheckBox) findViewById(R.id.volume_stop_announcement_chkbx);
		allowVolumeLowerCheckBox = (CheckBox) findViewById(R.id.allow_volume_lower_announcing);
		shakeCheckBox = (CheckBox) findViewById(R.id.shake);
		delayAnnounceButton = (Button) findViewById(R.id.delayAnnounceBtn);
		beforeCallerNameButton = (Button) findViewById(R.id.before_caler_name);
		beforeSmsNameButton = (Button) findViewById(R.id.before_sms_name);
		afterSmsNameButton = (Button) findViewById(R.id.after_sms_name);
		afterCallerNameButton = (Button) findViewById(R.id.after_caler_name);
		batteryButton = (Button) findViewById(R.id.Battery_button);
		otherAppsButton = (Button) findViewById(R.id.otherapps);
		repeatAnnounceButton = (Button) findViewById(R.id.repeatAnnounceBtn);
		resetButton = (Button) findViewById(R.id.reset_default);
		ringtoneButton = (Button) findViewById(R.id.btnRingtone);
		volumeButton = (Button) findViewById(R.id.btnVolume);
		settingsButton = (Button) findViewById(R.id.btnSetting);
        // Code to underline for text view
		SpannableString callercontent = new SpannableString(getResources()
                .getString(R.string.otherwise_unknown));
        callercontent.setSpan(new UnderlineSpan(), 0, callercontent.length(), 0);

		// Builds each label from two string resources joined by a space, with a trailing full
		// stop.
		callCheckBox.setText(getResources().getString(R.string.callerhelp)
                + " "
                + getResources().getString(R.string.otherwise_unknown) + ".");
		smsCheckBox.setText(getResources().getString(R.string.smsNamehelp)
                + " "
                + getResources().getString(R.string.otherwise_unknown) + ".");
		contentSmsCheckBox.setText(getResources().getString(
				R.string.speaksmsnamecontent));

		// Restores each checkbox from its key before any listener is attached, so these setChecked
		// calls do not write back to the preferences.
		if (speakPrefs.getBoolean("call", false)) {
			callCheckBox.setChecked(true);
			callCheckBox.setTextColor(Color.WHITE);
		} else {
			callCheckBox.setChecked(false);
			callCheckBox.setTextColor(getResources().getColor(
					R.color.color_text_chkbx));
		}

		// The sms branch sets the content box first. The smsContent block that follows then
		// decides its final checked state. For example, sms = true and smsContent = false leaves
		// the content box enabled but unchecked.
		if (speakPrefs.getBoolean("sms", false)) {
			smsCheckBox.setChecked(true);
			smsCheckBox.setTextColor(Color.WHITE);
			contentSmsCheckBox.setChecked(true);
			contentSmsCheckBox.setEnabled(true);
		} else {
			smsCheckBox.setChecked(false);
			smsCheckBox.setTextColor(getResources().getColor(
					R.color.color_text_chkbx));
			contentSmsCheckBox.setChecked(false);
			contentSmsCheckBox.setEnabled(false);
		}

		if (speakPrefs.getBoolean("smsContent", false)) {
			contentSmsCheckBox.setChecked(true);
			contentSmsCheckBox.setTextColor(Color.WHITE);
		} else {
			contentSmsCheckBox.setChecked(false);
			contentSmsCheckBox.setTextColor(getResources().getColor(
					R.color.color_text_chkbx));

		}
		if (speakPrefs.getBoolean("AnnouncewhileSilentMode", false)) {
			announceSilentModeCheckBox.setChecked(true);
			announceSilentModeCheckBox.setTextColor(Color.WHITE);
		} else {
			announceSilentModeCheckBox.setChecked(false);
			announceSilentModeCheckBox.setTextColor(getResources().getColor(
					R.color.color_text_chkbx));
		}

		if (speakPrefs.getBoolean("AnnouncewhileVibrationMode", false)) {
			announceVibrateModeCheckBox.setChecked(true);
			announceVibrateModeCheckBox.setTextColor(Color.WHITE);
		} else {
			announceVibrateModeCheckBox.setChecked(false);
			announceVibrateModeCheckBox.setTextColor(getResources().getColor(
					R.color.color_text_chkbx));
		}
		if (speakPrefs.getBoolean("announceWhenCallReceived", false)) {
			announceCallActiveCheckBox.setChecked(true);
			announceCallActiveCheckBox.setTextColor(Color.WHITE);
		} else {
			announceCallActiveCheckBox.setChecked(false);
			announceCallActiveCheckBox.setTextColor(getResources().getColor(
					R.color.color_text_chkbx));
		}
		// Unlike the other boxes, volumeUpDown and, further down, shake_device default to on when
		// their key is absent, for example after a reset.
		if (speakPrefs.getBoolean("volumeUpDown", true)) {
			volumeStopCheckBox.setChecked(true);
			volumeStopCheckBox.setTextColor(Color.WHITE);
		} else {
			volumeStopCheckBox.setChecked(false);
			volumeStopCheckBox.setTextColor(getResources().getColor(
					R.color.color_text_chkbx));
		}

		// allow volume lower check box
		if (speakPrefs.getBoolean("allowVolumeLower", false)) {
			allowVolumeLowerCheckBox.setChecked(true);
			allowVolumeLowerCheckBox.setTextColor(Color.WHITE);
		} else {
			allowVolumeLowerCheckBox.setChecked(false);
			allowVolumeLowerCheckBox.setTextColor(getResources().getColor(
					R.color.color_text_chkbx));
		}

		if (speakPrefs.getBoolean("shake_device", true)) {
			shakeCheckBox.setChecked(true);
			shakeCheckBox.setTextColor(Color.WHITE);
		} else {
			shakeCheckBox.setChecked(false);
			shakeCheckBox.setTextColor(getResources().getColor(
					R.color.color_text_chkbx));
		}
		// Listeners are attached only after every box is restored, so from here on each check
		// change saves its key.
		callCheckBox.setOnCheckedChangeListener(this);
		smsCheckBox.setOnCheckedChangeListener(this);
		contentSmsCheckBox.setOnCheckedChangeListener(this);
		announceSilentModeCheckBox.setOnCheckedChangeListener(this);
		announceVibrateModeCheckBox.setOnCheckedChangeListener(this);
		announceCallActiveCheckBox.setOnCheckedChangeListener(this);
		volumeStopCheckBox.setOnCheckedChangeListener(this);
		allowVolumeLowerCheckBox.setOnCheckedChangeListener(this);
		shakeCheckBox.setOnCheckedChangeListener(this);
		delayAnnounceButton.setOnClickListener(this);
		beforeCallerNameButton.setOnClickListener(this);
		beforeSmsNameButton.setOnClickListener(this);
		afterSmsNameButton.setOnClickListener(this);
		afterCallerNameButton.setOnClickListener(this);
		batteryButton.setOnClickListener(this);
		otherAppsButton.setOnClickListener(this);
		repeatAnnounceButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		ringtoneButton.setOnClickListener(this);
		volumeButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);

		// Any exception from the resource lookups or the connectivity service is printed, and
		// onCreate carries on with the next step.
		try {
			mapIcon = getResources().getDrawable(R.mipmap.unidroid_gps);
			promoPackage = "com.sampledev.gps.route.finder";

			ConnectivityManager cm = (ConnectivityManager) appContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				// we're connected to the internet
				int sdkInt = Build.VERSION.SDK_INT;
			}

		} catch (Exception e) {  e.printStackTrace();
		}

		// Assigns the icon drawables and package names for the listed apps. When a network exists
		// but is not connected, the branch below assigns them again with the same resources.
		try {
			mapIcon = getResources().getDrawable(R.mipmap.unidroid_gps);
			promoPackage = "com.sampledev.gps.route.finder";

			bokehIcon = getResources().getDrawable(R.mipmap.ic_bokeh);
			gpsIcon = getResources().getDrawable(R.mipmap.ic_gps);
			wallpaperIcon = getResources().getDrawable(R.mipmap.ic_wallpaper);
			photoEffectsIcon = getResources().getDrawable(
					R.mipmap.ic_photo_effects);
			girlVoiceIcon = getResources().getDrawable(R.mipmap.ic_girl_voice);
			catchEggIcon = getResources().getDrawable(R.mipmap.ic_catch_egg);
			callerSpeakerIcon = getResources().getDrawable(
					R.mipmap.ic_caller_speaker);
			callBlockIcon = getResources().getDrawable(R.mipmap.ic_call_block);
			blurIcon = getResources().getDrawable(R.mipmap.ic_blur);

			bokehPackage = "com.sampledev.bokeheffects";
			gpsPackage = "com.sampledev.gps.route.finder";
			wallpaperPackage = "com.sampledev.sakura.live.wallpaper";
			photoEffectsPackage = "com.sampledev.photoeffects";
			girlVoicePackage = "com.sampledev.girl.voice.changer";
			catchEggPackage = "com.sampledev.catchtheeggs";
			callerSpeakerPackage = "com.sampledev.caller.name.speaker";
			callBlockPackage = "com.sampledev.call.sms.blocker";
			blurPackage = "com.sampledev.blur.image.background";

			ConnectivityManager cm = (ConnectivityManager) appContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (networkInfo.getState() != NetworkInfo.State.CONNECTED) {
					// we're not connected to the internet
					bokehIcon = getResources().getDrawable(R.mipmap.ic_bokeh);
					gpsIcon = getResources().getDrawable(R.mipmap.ic_gps);
					wallpaperIcon = getResources().getDrawable(
							R.mipmap.ic_wallpaper);
					photoEffectsIcon = getResources().getDrawable(
							R.mipmap.ic_photo_effects);
					girlVoiceIcon = getResources().getDrawable(
							R.mipmap.ic_girl_voice);
					catchEggIcon = getResources().getDrawable(
							R.mipmap.ic_catch_egg);
					callerSpeakerIcon = getResources().getDrawable(
							R.mipmap.ic_caller_speaker);
					callBlockIcon = getResources().getDrawable(
							R.mipmap.ic_call_block);
					blurIcon = getResources().getDrawable(R.mipmap.ic_blur);

					bokehPackage = "com.sampledev.bokeheffects";
					gpsPackage = "com.sampledev.gps.route.finder";
					wallpaperPackage = "com.sampledev.sakura.live.wallpaper";
					photoEffectsPackage = "com.sampledev.photoeffects";
					girlVoicePackage = "com.sampledev.girl.voice.changer";
					catchEggPackage = "com.sampledev.catchtheeggs";
					callerSpeakerPackage = "com.sampledev.caller.name.speaker";
					callBlockPackage = "com.sampledev.call.sms.blocker";
					blurPackage = "com.sampledev.blur.image.background";
				} else {
					int sdkInt = Build.VERSION.SDK_INT;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The flag is set to true right before the test, so the stop branch runs and the SMS
		// service is stopped on each creation.
		serviceStopped = true;
		if (serviceStopped) {
            appContext.stopService(new Intent(appContext,
                    SMSServices.class));
		} else {

            appContext.startService(new Intent(appContext,
                    SMSServices.class));
		}

		// A recreated activity takes launchCount from the Bundle without advancing the stored
		// counter. A fresh launch reads the counter, wraps anything above 2 back to 0, then adds
		// 1. So stored 0 gives 1, stored 2 gives 3, and stored 3 wraps to 0 and gives 1.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(stateKey))
				launchCount = savedInstanceState.getInt(stateKey);
		} else {
			// launch counter cycles through 1..3
			int count = speakPrefs.getInt(countKey, 0);
			if (count > 2) {
				count = 0;
			}
			count++;
			launchCount = count;
			SharedPreferences.Editor editor = speakPrefs.edit();
			editor.putInt(countKey, count);
			editor.commit();
		}
		// On devices without telephony, shows a non-cancellable notice. Its OK button only
		// dismisses the notice and the activity stays open.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
			alertDialog.setTitle("Alert");
			alertDialog.setCancelable(false);
			alertDialog.setMessage("Your device doesn't have telephone hardware.\nSo our app will not work on your device.\nPlease download our app on a device which have telephone hardware. Thanks");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DismissDialogListener());

			alertDialog.show();
		}
	}
	/**
	 * A click handler that only dismisses the dialog it is attached to, used for the telephony
	 * notice.
	 */
	class DismissDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Ids 0 and 1 leave both dialog fields as they are. Any other id sets both to null. The result
	 * is then primaryDialog when isReady is true, otherwise fallbackDialog.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
		case 1:
			break;

		default:
			dialog = null;
			primaryDialog = fallbackDialog = null;
			break;
		}
		dialog = isReady ? primaryDialog : fallbackDialog;
		return dialog;
	}
	/**
	 * To create the action bar menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.actionbar_menu, menu);

		return true;
	}
	/**
	 * The like item first tries the store app URI for this package. If no activity handles it,
	 * ActivityNotFoundException is caught and the same details page is opened as a web URL
	 * instead.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_like:
			// like app on play store
			String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + appPackageName)));
            }
			break;
		case R.id.action_mail:
			// Mail feedback
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setType("text/plain");
			intent.setData(Uri.parse("mailto:feedback@apps.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    "Caller name talker app feedback");
			try {
				startActivity(Intent.createChooser(intent, "Send email..."));
			} catch (android.content.ActivityNotFoundException anfe) {
				Toast.makeText(this,
						"There is no email client installed.",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
		// Returns true for every item, including unknown ids, so the selection is always reported
		// as handled here.
		return true;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The request codes 200, 100 and 300 must match those passed in requestSmsPermission,
		// requestContactsPermission and requestPhoneStatePermission. A denial records which
		// permission was refused and shows the non-cancelable prompt. An empty grantResults array
		// counts as a denial.
		switch (requestCode) {
			case 200: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// A grant calls checkAllPermissions again, which requests the next missing
					// permission in the order SMS, contacts, phone state, or does nothing once all
					// are granted.
					checkAllPermissions();
				} else {
					smsDenied = true;
					phoneStateDenied = false;
					contactsDenied = false;
					showPermissionDialog();
				}
			}
			break;
			case 100: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					checkAllPermissions();
				} else {
					smsDenied = false;
					phoneStateDenied = false;
					contactsDenied = true;
					showPermissionDialog();
				}
			}
			break;
			case 300: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					checkAllPermissions();
				} else {
					smsDenied = false;
					phoneStateDenied = true;
					contactsDenied = false;
					showPermissionDialog();
				}
			}
			break;
			default:
				break;
		}
	}
    @Override
    protected void onResume() {
        super.onResume();

    }


	/**
	 * Saves launchCount so that onCreate restores it on recreation, for example after rotation,
	 * instead of counting another launch.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putInt(stateKey, launchCount);
	}
}
