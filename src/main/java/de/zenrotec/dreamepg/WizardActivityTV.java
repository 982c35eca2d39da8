/*
 * TV wizard that always runs in profile mode, so without stream, FTP or picon extras onCreate
 * shows the welcome page set.
 */
package de.zenrotec.dreamepg;

import pages.PageSetBase;

import app.main.WelcomePageSet;

public class WizardActivityTV extends WizardActivityMaterial
	{
	@Override
	public final PageSetBase createSlideModel()
		{
		return new WelcomePageSet();
		}

	@Override
	public final PageSetBase createDefaultModel()
		{
		return new WelcomePageSet();
		}

	@Override
	public final boolean isProfileMode()
		{
		return true;
		}
	}
