/*
 * Tracks screen broadcasts in static flags. Screen-off clears screenOn and sets screenOffRecently;
 * screen-on sets screenOn and has ScreenOnResetTask clear screenOffRecently 2 s later.
 */
package app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public final class ScreenStateReceiver extends BroadcastReceiver
{
    public static boolean screenOn = true;
    public static boolean screenOffRecently = false;

    public ScreenStateReceiver()
    {
    }

    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        // A failure, such as a null action, is swallowed.
        try
        {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
            {
                screenOn = false;
                screenOffRecently = true;
            }
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
            {
                screenOn = true;
                new Handler().postDelayed(new ScreenOnResetTask(), 2000);
            }

        }
        catch (final Exception e)
        {

        }
    }
}
