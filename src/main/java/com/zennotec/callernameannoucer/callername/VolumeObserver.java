/*
 * Watches for content changes and checks whether the music stream volume has moved up or down
 * while the "volumeUpDown" preference is on (default true). If so, it cancels notification 111 and
 * stops CallServices and SMSServices. lastVolume starts at the volume seen at construction and is
 * updated only when a change is acted on.
 */
package com.zennotec.callernameannoucer.callername;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.zennotec.callernameannoucer.callername.service.CallServices;
import com.zennotec.callernameannoucer.callername.service.SMSServices;

public class VolumeObserver extends ContentObserver {

	private SharedPreferences prefs;
	public static boolean active = false;
	Context context;
	int lastVolume = 0;

	public VolumeObserver(Context c, Handler handler) {
		super(handler);
		context = c;
		prefs = context.getSharedPreferences("SpeakCallerName",
				Context.MODE_PRIVATE);

		AudioManager audio = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int curVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		lastVolume = curVolume;
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

		AudioManager audio = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int curVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Example: last 7, now 5 gives 2, handled as a drop; 5 to 7 gives -2, a rise; equal
		// volumes do nothing.
		int difference = lastVolume - curVolume;

		// With the preference off, lastVolume is not updated, so the next comparison uses the
		// older value.
		if (prefs.getBoolean("volumeUpDown", true)) {
			if (difference > 0) {
				lastVolume = curVolume;
				
				try {
					// A null SMSServices.notificationManager raises a NullPointerException that is
					// caught here, so the services below are still stopped.
					SMSServices.notificationManager.cancel(111);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				context.stopService(new Intent(
						context, CallServices.class));
				context.stopService(new Intent(
						context, SMSServices.class));
			} else if (difference < 0) {
				lastVolume = curVolume;
				
				try {
					SMSServices.notificationManager.cancel(111);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				
				context.stopService(new Intent(
						context, CallServices.class));
				context.stopService(new Intent(
						context, SMSServices.class));
			}
		}
	}
}
