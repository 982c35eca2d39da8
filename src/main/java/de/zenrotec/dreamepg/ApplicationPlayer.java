/*
 * Sets up the application on process start: it stores the application context globally and
 * installs a process-wide crash handler. On an uncaught exception the handler logs the error and
 * stack trace and saves the trace under the LAST_CRASH preference. It then ends the process.
 */
package de.zenrotec.dreamepg;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import app.core.AppState;
import app.epg.AppController;
import app.main.Preferences;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ApplicationPlayer extends MultiDexApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        // This is set before anything else runs, so code using AppState.appContext has a context
        // from the start.
        AppState.appContext = getApplicationContext();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread, Throwable ex)
            {
                logUncaughtException(thread, ex);
            }
        });

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void logUncaughtException(Thread thread, Throwable ex)
    {
        AppController.logException("Application crash", ex);
        
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		AppController.logException(sw.toString(), ex);
		Preferences.init(getApplicationContext()).setString("LAST_CRASH", sw.toString());
    	// Exiting with status 1 ends the process here, so control never returns from the handler.
    	System.exit(1);
    }
}
