/*
 * Player flavour of the wizard: finishing hands off to MainActivityPlayer and
 * BackgroundServicePlayer, and its model hooks, built with 1, give profile pages by default and
 * settings, picon and provider pages for the FTP, picon and profile modes. A PURCHASE_REQUESTED
 * event launches billing before the base event handling runs.
 */
package de.zenrotec.dreamepg;

import pages.PageSetBase;

import java.beans.PropertyChangeEvent;

import app.main.PageSetProvider;
import app.main.PiconsPages;
import app.main.ProfilePages;
import app.main.PurchaseManager;
import app.main.SettingsPages;

public class WizardActivityPlayer extends WizardActivityMaterial
	{
	@Override
	public final Class<?> getMainClass()
		{
		return MainActivityPlayer.class;
		}

	@Override
	public final Class<?> getBackgroundClass()
		{
		return BackgroundServicePlayer.class;
		}

	@Override
	public final void propertyChange(PropertyChangeEvent e)
		{
		if ("PURCHASE_REQUESTED".equals(e.getPropertyName()))
			{
			PurchaseManager.getInstance(WizardActivityPlayer.this).launchBillingFlow();
			}
		super.propertyChange(e);
		}

	@Override
	public final PageSetBase createSlideModel()
		{
		return new ProfilePages(1);
		}

	@Override
	public final PageSetBase createFtpModel()
		{
		return new SettingsPages(1);
		}

	@Override
	public final PageSetBase createPiconModel()
		{
		return new PiconsPages(1);
		}

	@Override
	public final PageSetBase createDefaultModel()
		{
		return new PageSetProvider(1);
		}

	/**
	 * Same page set as the base stream model, built with 0.
	 */
	@Override
	public final PageSetProvider createStreamModel()
		{
		return new PageSetProvider(0);
		}
	}
