/*
 * Runs when the update alarm fires and starts BackgroundService to perform an automatic data
 * update. Before starting it, the receiver records the active profile and, outside advanced mode,
 * switches to profile 0. It takes a wake lock and can skip the update when Wi-Fi-only mode is set
 * and Wi-Fi is not the active network. The profile before and after the switch travel to the
 * service as intent extras.
 */
package de.zenrotec.dreamepg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.epg.AppController;
import app.main.Preferences;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
    	   AppController.getInstance(context);
    	   
           AppController.log("Alarmreceiver starting", false, false, false);
    	   
	       Preferences.init(context);
	       // The profile is captured as a string before any switch, so the service can tell which
	       // profile was active before the update.
	       final String profileBefore = "" + Preferences.init(context).activeProfile;
	       // Outside advanced mode, automatic updates always run on profile 0.
	       if (!AppController.advancedMode)
           {
	    	   Preferences.init(context).setActiveProfile(0);
           }   
           Preferences.init(context).changed = false;

           AppController.getInstance(context).acquireWakeLock(context, true);

            if (Preferences.init(context).getBoolean2("check_only_wifi", false))
            {
               boolean wifiConnected = true;
               try
               {
                   NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                   // A missing active network or any network type other than Wi-Fi counts as not
                   // connected. An exception counts as not connected too, so the update is
                   // skipped.
                   if (activeNetworkInfo == null || activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI)
                   {
                       wifiConnected = false;
                   }
               }
               catch (final Exception e)
               {
                   AppController.logException("Error in isWifiConnected", e);
                   wifiConnected = false;
               }

               if (!wifiConnected)
               {
                   AppController.log("Ignoring update because WiFI is not connected.", false, false, false);
                   return;
               }
            }

           try
           {
               AppController.log("Starting service BackgroundService from AlarmReceiver", false, false, false);

               final Intent serviceIntent = new Intent(context, BackgroundService.class);

               //Add extra to bundle
               serviceIntent.putExtra("AUTO_UPDATE", "true");
               serviceIntent.putExtra("PROFILE_BEFORE", profileBefore);
               
               // The profile switch and the changed reset are applied again right before the
               // extras are filled.
               if (!AppController.advancedMode)
               {
        	       Preferences.init(context).setActiveProfile(0);
               }
	           Preferences.init(context).changed = false;

               AppController.log("Active profile used: "+Preferences.init(context).activeProfile, false, false, false);

               serviceIntent.putExtra("PROFILE_USED", "" + Preferences.init(context).activeProfile);
               
               // Any running instance is stopped first, so the start below delivers a fresh intent
               // carrying these extras.
               context.stopService(new Intent(context,BackgroundService.class));
               
               AppController.getInstance(context).startServiceCompat(context, serviceIntent);
           }
           catch (final Exception e)
           {
        	   AppController.log("ERROR: Alarmreceiver "+e.getMessage(), false, false, false);
           }
	}
}
