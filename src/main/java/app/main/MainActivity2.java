package app.main;

import android.app.Activity;
import android.os.Bundle;

import app.epg.AppController;

/**
 * Restart target of the settings screens (SettingsActivity.getRestartClass): opens the app's main
 * screen again in a fresh task, so a changed theme or imported settings take effect everywhere.
 */
public class MainActivity2 extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> mainClass = MainActivity.class;
        try {
            mainClass = Class.forName(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent().getClassName());
        } catch (Exception e) {
            // No launcher entry: the shared main screen is used.
        }
        AppController.restartActivityClass(this, mainClass);
    }
}
