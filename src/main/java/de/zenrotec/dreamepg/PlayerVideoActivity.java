/*
 * Player-specific PlayerActivity that supplies the settings, wizard and floating window classes
 * and starts an EPG refresh when playback ends. setActivityClasses also routes startup. It sends
 * first-time users to the wizard with preset defaults and asks for data-policy consent. It then
 * shows or hides the ad banner depending on a_2.e() and shows the changelog once. Several
 * overrides branch on a_2.e() to choose between ads, purchase setup and the purchase dialog.
 */
package de.zenrotec.dreamepg;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.core.parser.a_2;

import app.changelog.ChangelogDialog;
import app.epg.AppController;
import app.main.AdsManager;
import app.main.PlayerActivity;
import app.main.Preferences;
import app.main.PremiumAvailableDialog;
import app.main.PurchaseManager;
import app.main.ThemeManager;
import app.model.ServiceList;
import app.task.EpgUpdateTask;
import app.task.TaskManager;

import de.zenrotec.dreamepg.player.R;

import wei.mark.standout.StandOutWindow;

public class PlayerVideoActivity extends PlayerActivity
{
    @Override
    public final boolean isAdEnabled()
    {
        return a_2.e();
    }

    @Override
    public final void openBuyActivity()
    {
        Intent intent = new Intent(this, MainActivityPlayer.class);
        intent.setAction("BUY");
        startActivity(intent);
        finish();
    }

    @Override
    public final void setActivityClasses(Class settingClass, Class wizardActivityClass)
    {
        // The parameters are ignored; the fields are always set to the player's own settings and
        // wizard classes.
        settingsClass = PlayerSettingsActivity.class;
        wizardClass = WizardActivityPlayer.class;

        if (!isSetupComplete())
        {
            // These defaults are written before the wizard starts, so the wizard begins with the
            // radio bouquet on and tags and data updates off.
            Preferences.init(this).changed = true;
            Preferences.init(this).setBoolean("check_radio_bq", true);
            Preferences.init(this).setBoolean("check_showtags", false);
            Preferences.init(this).setBoolean("check_dataupdate", false);

            Intent intent = new Intent(this, wizardClass);
            startActivity(intent);
            // finish() does not end this method, so the ad and changelog steps below still run on
            // this path.
            finish();
        }
        else if (isSetupComplete())
        {
            if (!AppController.getInstance(this).hasAcceptedDataPolicy(this))
                AppController.getInstance(this).showDataDialog(this, AdsManager.getInstance().isAdFree());
        }

        // When a_2.e() returns true the banner area is hidden; otherwise it is shown and a banner
        // is created inside it.
        if (a_2.e())
        {
            findViewById(R.id.adViewLayout).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.adViewLayout).setVisibility(View.VISIBLE);

            LinearLayout adLayout = (LinearLayout) findViewById(R.id.adViewLayout);
            AdsManager.getInstance().createBanner("ca-app-pub-0000000000000000/0000000000", adLayout, this);
        }

        if (!a_2.e())
        {
            PurchaseManager.getInstance(this);
        }

        // The flag is set before the dialog is shown, so the changelog appears at most once even
        // if showing it throws.
        if (!Preferences.getInstance().getBoolean2("v700", false))
        {
            Preferences.getInstance().setBoolean("v700", true);
            ChangelogDialog changeLogView = new ChangelogDialog(this);
            try
            {
                changeLogView.createDialog(this, true).show();
            }
            catch (Exception ex)
            {
            }
        }
    }

    @Override
    public final void onPlaybackEnded()
    {
		// This should update the EPG
		ServiceList bouquet = AppController.getInstance(this).findBouquetByName(bouquetRef);
		// bouquetRef is used both as the name to look up and in the task label.
		EpgUpdateTask epgUpdate = new EpgUpdateTask("Event update bq " + bouquetRef, bouquet);
		TaskManager.getInstance(this).addTask(epgUpdate);
    }

    @Override
    public final boolean isTvBuild()
    {
        // When a_2.e() returns false, tries to show PremiumAvailableDialog and returns true even
        // if showing fails. Otherwise it returns false.
        if (!a_2.e())
        {
            PremiumAvailableDialog newFragment = new PremiumAvailableDialog();
            newFragment.activity = this;
            try
            {
                newFragment.show(getFragmentManager(), "fragment_buy_dialog");
            }
            catch (Exception e)
            {
            }
            return true;
        }

        return false;
    }

    @Override
    public final boolean isTeletextAvailable()
    {
        return false;
    }

    @Override
    public final Class<? extends StandOutWindow> getStandOutWindowClass()
    {
        return VideoWindowPlayer.class;
    }

    @Override
	public final void registerPlayerListener()
	{
		
    ThemeManager.getInstance(this).applyTheme(this);
}
}
