/*
 * Stops SMSServices as soon as it is created and finishes at once without setting any layout, so
 * starting this activity serves only to end that service.
 */
package com.zennotec.callernameannoucer.callername;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zennotec.callernameannoucer.callername.service.SMSServices;

public class StopSmsSpeakingServices extends Activity{
	
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context=this;
		context.stopService(new Intent(context,SMSServices.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
