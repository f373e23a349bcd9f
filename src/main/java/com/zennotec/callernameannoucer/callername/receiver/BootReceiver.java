/*
 * Starts CallServices and then SMSServices whenever this receiver gets a broadcast, without
 * checking the broadcast's action.
 */
package com.zennotec.callernameannoucer.callername.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennotec.callernameannoucer.callername.service.CallServices;
import com.zennotec.callernameannoucer.callername.service.SMSServices;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // A start request for a service that is already running only delivers another start
        // command, so repeated broadcasts never create a second instance.
        context.startService(new Intent(context, CallServices.class));
        if (context != null) {
            context.startService(new Intent(context, SMSServices.class));
        }
    }
}
