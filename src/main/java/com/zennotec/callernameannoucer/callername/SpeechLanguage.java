/*
 * Shows the language names from resources in a list and saves the tapped entry. names and codes
 * are parallel arrays: tapping position i stores codes[i] and names[i]. Both resource arrays must
 * therefore have the same length and order, or a tap stores the wrong code or throws. The label
 * above the list shows the stored name, or the first name when nothing is stored yet.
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

/**
 * Lets the user pick the speech language. The choice is stored in the "SpeakCallerName"
 * preferences as the language code "key1", which the services read, and its label "languageName".
 */
public class SpeechLanguage extends Activity {

    ListView listView;
    TextView languageText;
    private SharedPreferences prefs;
    /**
     * Display labels, in the same order as codes.
     */
    private String[] names;
    /**
     * Language codes, with codes[i] belonging to names[i].
     */
    private String[] codes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speech_language);

        prefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        names = getResources().getStringArray(R.array.language_names);
        codes = getResources().getStringArray(R.array.language_codes);

        languageText = (TextView) findViewById(R.id.textView1);
        // Before any choice is made, the label shows names[0]. This does not store anything.
        languageText.setText(prefs.getString("languageName", names[0]));

        listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.text_view_layout, R.id.my_text, names));
        listView.setOnItemClickListener(new LanguageItemClickListener());
    }

    class LanguageItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Both announcer services are stopped before the new language is stored.
            stopService(new Intent(SpeechLanguage.this, SMSServices.class));
            stopService(new Intent(SpeechLanguage.this, CallServices.class));

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("key1", codes[position]);
            editor.putString("languageName", names[position]);
            // commit writes synchronously, so the new code is already stored when the handler
            // returns. A service started afterwards reads it.
            editor.commit();
            languageText.setText(names[position]);
        }
    }
}
