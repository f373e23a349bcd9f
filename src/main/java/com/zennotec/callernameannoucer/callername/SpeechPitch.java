/*
 * Lets the user choose one of seven speech pitch levels from a list and saves the choice in the
 * "SpeakCallerName" preferences. The label above the list shows the saved "pitchName", defaulting
 * to the normal label. A tap first stops SMSServices and CallServices. applyPitch then maps the
 * row position to a float under "pitch" and a label under "pitchName", and refreshes the shown
 * label.
 */
package com.zennotec.callernameannoucer.callername;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennotec.callernameannoucer.R;
import com.zennotec.callernameannoucer.callername.service.CallServices;
import com.zennotec.callernameannoucer.callername.service.SMSServices;

import java.util.ArrayList;

public class SpeechPitch extends Activity{

    
    ListView listView;
    TextView pitchText;
    /**
     * The same "SpeakCallerName" file is opened by SpeechRate and VolumeObserver.
     */
    private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speech_pitch);
        
		prefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);

		pitchText = (TextView) findViewById(R.id.textView1);
		// Shows the saved label before any tap; on first launch nothing is saved yet, so the
		// normal label appears.
		pitchText.setText(prefs.getString("pitchName", getResources().getString(R.string.normal)));
        
        listView = (ListView) findViewById(R.id.listView1);
        // Row order here must match the position branches in applyPitch: index 0 is the lowest
        // pitch and index 6 the highest.
        ArrayList list = new ArrayList();

        list.add(getResources().getString(R.string.vlow));
        list.add(getResources().getString(R.string.lower)); 
        list.add(getResources().getString(R.string.low)); 
        list.add(getResources().getString(R.string.normal)); 
        list.add(getResources().getString(R.string.high)); 
        list.add(getResources().getString(R.string.higher)); 
        list.add(getResources().getString(R.string.vhigh)); 
        
        // The adapter provides access to the items and creates views for them.
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.text_view_layout, R.id.my_text, list);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new PitchItemClickListener());
    }

    class PitchItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        	
        	// Both services are stopped before the new values are written.
        	stopService(new Intent(SpeechPitch.this,SMSServices.class));
			stopService(new Intent(SpeechPitch.this,CallServices.class));
			
			applyPitch(position);
        }
    }

	/**
	 * Positions 0 to 6 map to pitch values -2, -1, 0, 1, 2, 3 and 4, one step per row. For
	 * example, tapping the fourth row (position 3) stores 1.0 with the normal label. Any other
	 * position writes nothing.
	 */
	@SuppressWarnings("deprecation")
	private void applyPitch(int position) {

		if(position==6){
			editor = prefs.edit();
			editor.putFloat("pitch", 4.0f);
			editor.putString("pitchName", getResources().getString(R.string.vhigh));
			// commit writes synchronously, so the label read back on the next line is the one just
			// stored.
			editor.commit();
			pitchText.setText(prefs.getString("pitchName", getResources().getString(R.string.normal)));
		}else if (position==5) {
			editor = prefs.edit();
			editor.putFloat("pitch",3.0f);
			editor.putString("pitchName", getResources().getString(R.string.higher));
			editor.commit();
			pitchText.setText(prefs.getString("pitchName", getResources().getString(R.string.normal)));

		} else if (position==4) {
			editor = prefs.edit();
			editor.putFloat("pitch",2.0f);
			editor.putString("pitchName", getResources().getString(R.string.high));
			editor.commit();
			pitchText.setText(prefs.getString("pitchName", getResources().getString(R.string.normal)));

		} else if (position==3) {
			editor = prefs.edit();
			editor.putFloat("pitch",1.0f);
			editor.putString("pitchName", getResources().getString(R.string.normal));
			editor.commit();
			pitchText.setText(prefs.getString("pitchName", getResources().getString(R.string.normal)));

		} else if (position==2) {
			editor = prefs.edit();
			editor.putFloat("pitch", 0.0f);
			editor.putString("pitchName", getResources().getString(R.string.low));
			editor.commit();
			pitchText.setText(prefs.getString("pitchName", getResources().getString(R.string.normal)));
		} else if (position==1) {

			editor = prefs.edit();
			editor.putFloat("pitch", -1.0f);
			editor.putString("pitchName", getResources().getString(R.string.lower));
			editor.commit();
			pitchText.setText(prefs.getString("pitchName", getResources().getString(R.string.normal)));

		} else if (position==0) {

			editor = prefs.edit();
			editor.putFloat("pitch", -2.0f);
			editor.putString("pitchName", getResources().getString(R.string.vlow));
			editor.commit();
			pitchText.setText(prefs.getString("pitchName", getResources().getString(R.string.normal)));
		} 
	}
}
