/*
 * Step listener whose onStepChanged does nothing; the wizard registers it once per instance.
 */
package de.zenrotec.dreamepg;

import ui.navigation.StepListener;

public class NoOpStepListener implements StepListener
	{
	@Override
	public void onStepChanged()
		{

		}
	}
