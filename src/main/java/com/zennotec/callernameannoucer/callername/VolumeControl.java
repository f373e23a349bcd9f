/*
 * Shows three seek bars that read and set the ring, alarm and notification stream volumes through
 * AudioManager. An OK button shows a full-screen interstitial ad, if one is loaded, before closing
 * the screen. Each setup method sizes its bar to the stream's maximum and sets it to the current
 * volume. It then attaches a listener that writes every progress change straight back to that
 * stream. The ad is created and loaded in onCreate, and closing it starts loading the next one.
 */
package com.zennotec.callernameannoucer.callername;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.zennotec.callernameannoucer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class VolumeControl extends Activity{
	
	/**
	 * Reassigned by each setup method to the same audio system service; all three volume listeners
	 * read this field.
	 */
	private AudioManager audioManager = null;
	/**
	 * After onCreate this holds only the last bar set up, the notification bar; each listener
	 * receives its own bar as a parameter.
	 */
	private SeekBar seekBar = null;
	Button okButton;
	private InterstitialAd interstitialAd;

	
	 /**
     * Creates the interstitial ad and sets a listener that loads the next ad.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        // Closing the ad loads a fresh one through the field, which by then holds this ad because
        // onCreate assigns it right after this method returns.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                loadInterstitialAd();
            }

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdLoaded() {
			}
        });

        return interstitialAd;
    }
    
    /**
     * Initiates a request for a new interstitial ad.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial if it is ready.
     */
    private void showInterstitialAd() {
        // When no ad has finished loading, nothing is shown and the OK button just closes the
        // screen.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
	
	public void onBackPressed() {
		
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volumecontrol);

		interstitialAd = createInterstitialAd();
        loadInterstitialAd();

		okButton = (Button) findViewById(R.id.okbtn);
        
        // Order matters for hardware keys: each setup calls setVolumeControlStream, so the last
        // one, notification, is the stream the volume keys adjust on this screen.
        setupRingtoneVolume();
        setupAlarmVolume();
        setupNotificationVolume();
        
        okButton.setOnClickListener(new OkClickListener());
	}  
	
	class OkClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			showInterstitialAd();
			finish();
		}
	}
	
	private void setupRingtoneVolume() {
		setVolumeControlStream(AudioManager.STREAM_RING);	
		
		try {
        	 seekBar = (SeekBar)findViewById(R.id.seekBar_Ringtone);
             audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
                 
             seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
             // The listener is attached after setProgress, so loading the current volume does not
             // write it back.
             seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));
                 
             seekBar.setOnSeekBarChangeListener(new RingtoneVolumeListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class RingtoneVolumeListener implements SeekBar.OnSeekBarChangeListener {
		

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Flags 0 apply the change without showing the system volume panel or playing a sound.
			// fromUser is ignored, so programmatic changes are applied too.
			audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
		}		
	}	
	
	//Alarm
	private void setupAlarmVolume() {
		setVolumeControlStream(AudioManager.STREAM_ALARM);	
		
		try {
        	 seekBar = (SeekBar)findViewById(R.id.seekBar_Alarm);
             audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
                 
             seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
             seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
                 
             seekBar.setOnSeekBarChangeListener(new AlarmVolumeListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class AlarmVolumeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Same write-back as the ringtone bar, for the alarm stream.
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
		}
	}
	
	// Notification
	private void setupNotificationVolume() {
		setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);	
		
		try {
        	 seekBar = (SeekBar)findViewById(R.id.seekBar_Notification);
             audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
                 
             seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
             seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
                 
             seekBar.setOnSeekBarChangeListener(new NotificationVolumeListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class NotificationVolumeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Same write-back, for the notification stream.
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, 0);
		}
	}
}
