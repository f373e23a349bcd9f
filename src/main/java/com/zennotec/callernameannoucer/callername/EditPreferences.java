/*
 * Shows the preference screen defined in the preferences XML resource. It copies three stored URI
 * strings, keyed "ringtone", "notification" and "alarm", into the system's default ringtone,
 * notification sound and alarm sound. The same copy runs when the screen resumes and when it
 * pauses, so values chosen while it was open are pushed out on leaving.
 */
package com.zennotec.callernameannoucer.callername;

import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.zennotec.callernameannoucer.R;

public class EditPreferences extends PreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// The three writes share one try block, so if the ringtone write throws, the notification
		// and alarm writes are skipped for that pass.
		try
		{
			SharedPreferences prefs = 
					PreferenceManager.getDefaultSharedPreferences(this);

			// A key that was never set leaves its system default alone. Any exception here, such as
			// a SecurityException when writing settings is not allowed, is dropped.
			if (prefs.contains("ringtone")) RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),RingtoneManager.TYPE_RINGTONE,Uri.parse(prefs.getString("ringtone", "<unset>")));
			if (prefs.contains("notification")) RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),RingtoneManager.TYPE_NOTIFICATION,Uri.parse(prefs.getString("notification", "<unset>")));
			if (prefs.contains("alarm")) RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),RingtoneManager.TYPE_ALARM,Uri.parse(prefs.getString("alarm", "<unset>")));
					
		}
		catch(Exception w)
		{
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			SharedPreferences prefs = 
					PreferenceManager.getDefaultSharedPreferences(this);

			// This also runs on entry, reapplying whatever was stored last time before the user
			// changes anything.
			if (prefs.contains("ringtone")) RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),RingtoneManager.TYPE_RINGTONE,Uri.parse(prefs.getString("ringtone", "<unset>")));
			if (prefs.contains("notification")) RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),RingtoneManager.TYPE_NOTIFICATION,Uri.parse(prefs.getString("notification", "<unset>")));
			if (prefs.contains("alarm")) RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),RingtoneManager.TYPE_ALARM,Uri.parse(prefs.getString("alarm", "<unset>")));
					
		}
		catch(Exception w)
		{
		}
	}
	
}
