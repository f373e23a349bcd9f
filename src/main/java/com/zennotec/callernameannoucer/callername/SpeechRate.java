/*
 * Lets the user pick one of five speech rates from a list and stores it in the "SpeakCallerName"
 * preferences as a float under "rate" and a label under "rateName". A tap stops SMSServices and
 * CallServices. applyRate then writes both values and refreshes the label shown above the list,
 * which falls back to the normal label when nothing is saved.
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

public class SpeechRate extends Activity{

    
    ListView listView;
    TextView rateText;
    private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speech_rate);
        
		prefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);

		rateText = (TextView) findViewById(R.id.textView1);
		// Displays the stored label, or the normal label on first launch.
		rateText.setText(prefs.getString("rateName", getResources().getString(R.string.normal)));
        
        listView = (ListView) findViewById(R.id.listView1);
        // Rows run from very slow at index 0 to very fast at index 4, matching the branches in
        // applyRate.
        ArrayList list = new ArrayList();

        list.add(getResources().getString(R.string.vslow));
        list.add(getResources().getString(R.string.slow)); 
        list.add(getResources().getString(R.string.normal)); 
        list.add(getResources().getString(R.string.fast)); 
        list.add(getResources().getString(R.string.vfast)); 
        
        // The adapter provides access to the items and creates views for them.
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.text_view_layout, R.id.my_text, list);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new RateItemClickListener());
    }

    class RateItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        	
        	// Same ordering as SpeechPitch: the services are stopped before the new values are
        	// written.
        	stopService(new Intent(SpeechRate.this,SMSServices.class));
			stopService(new Intent(SpeechRate.this,CallServices.class));
			
			applyRate(position);
        }
    }

	/**
	 * Positions 0 to 4 map to rates 0.5, 0.7, 0.9, 1.4 and 1.8; the normal row stores 0.9, not
	 * 1.0. For example, tapping the second row (position 1) stores 0.7 with the slow label. Other
	 * positions write nothing.
	 */
	@SuppressWarnings("deprecation")
	private void applyRate(int position) {
		if (position == 4) {
			editor = prefs.edit();
			editor.putFloat("rate", 1.8f);
			editor.putString("rateName", getResources().getString(R.string.vfast));
			// commit is synchronous, so the read on the next line already returns the new label.
			editor.commit();
			rateText.setText(prefs.getString("rateName", getResources().getString(R.string.normal)));
		} else if (position == 3) {
			editor = prefs.edit();
			editor.putFloat("rate", 1.4f);
			editor.putString("rateName", getResources().getString(R.string.fast));
			editor.commit();
			rateText.setText(prefs.getString("rateName", getResources().getString(R.string.normal)));

		} else if (position == 2) {
			editor = prefs.edit();
			editor.putFloat("rate", 0.9f);
			editor.putString("rateName", getResources().getString(R.string.normal));
			editor.commit();
			rateText.setText(prefs.getString("rateName", getResources().getString(R.string.normal)));
		} else if (position == 1) {
			editor = prefs.edit();
			editor.putFloat("rate", 0.7f);
			editor.putString("rateName", getResources().getString(R.string.slow));
			editor.commit();
			rateText.setText(prefs.getString("rateName", getResources().getString(R.string.normal)));
		} else if (position == 0) {
			editor = prefs.edit();
			editor.putFloat("rate", 0.5f);
			editor.putString("rateName", getResources().getString(R.string.vslow));
			editor.commit();
			rateText.setText(prefs.getString("rateName", getResources().getString(R.string.normal)));
		}
	}
}
